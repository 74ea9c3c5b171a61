/*
 * Shows a share QR image from a URL passed in the intent and lets the user save it to the device.
 * newIntent stores the URL under "intent_data_key", and onCreate reads it back and loads it into
 * the image view. onClickSaveImage downloads the same URL through the API service, writes the body
 * to a timestamped PNG in the save directory and sends a media-scan broadcast for the new file. A
 * loading dialog is shown for the download and is dismissed in every success, failure and error
 * branch.
 */
package com.common.app.ui.wo.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.common.app.account.ApiClient;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ActivityHolder;
import com.common.app.common.widget.MessageDialog;
import com.common.app.helper.DialogFactory;
import lib.storage.core.io.file.FileUtils2;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.StatusBarHelper;
import com.common.app.helper.ToastUtils;
import com.mobi.ensugar.R;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 描述:推广二维码
 * 保存
 */
public class ShareRQActivity extends BaseActivity {
    private QrImageHolder holder;
    /**
     * Null when the intent has no extra; saving is then skipped.
     */
    private String imageUrl;

    /**
     * The key here must match the one read in onCreate.
     */
    public static Intent newIntent(Context context, String data) {
        Intent intent = new Intent(context, ShareRQActivity.class)
                .putExtra("intent_data_key", data);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView.
        StatusBarHelper.apply(this);
        setContentView(R.layout.activity_share_qr);
        holder = new QrImageHolder(this);

        imageUrl = getIntent().getStringExtra("intent_data_key");

        ImageLoader.getInstance().loadImageWithContext(this, imageUrl, holder.image, ImageOptions.defaultOptions());
    }

    /******************public*****************/

    /**
     * 保存图片
     */
    public void onClickSaveImage(View view) {
        // A null or empty URL returns before any dialog is shown.
        if (TextUtils.isEmpty(imageUrl)) return;
        downloadImage(imageUrl);
    }



    /**
     * 下载图片并保存,完成后通知媒体库扫描
     */
    private void downloadImage(String imgUrl) {
        MessageDialog loadingDialog = DialogFactory.showLoadingDialog(this);
        // Retrofit's enqueue runs the request off the main thread and delivers the callbacks on
        // the Android main thread.
        ApiClient.getInstance().getApiService().fetchUrl(imgUrl)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            base.util.log.Logger2.a("down file successful");

                            // The name starts with the current time in milliseconds, so each save
                            // creates a new file and does not overwrite an earlier one.
                            String savePath = FileUtils2.getSaveDir() + "/"
                                    + System.currentTimeMillis()
                                    + "_sugar_share_qr.png";
                            if (FileUtils2.writeResponseBody(response.body(),savePath)) {
                                base.util.log.Logger2.a("save path:" + savePath);
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.parse("file://" + savePath)));
                                hideKeyboard();
                                ToastUtils.show(ShareRQActivity.this, R.string.save_image_success);
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            } else if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }

                        } else {
                            // A non-2xx response is logged and shows nothing to the user apart
                            // from the dialog closing.
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            base.util.log.Logger2.a("down file fail");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Network or parsing errors end the same way: dialog closed, error logged.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        base.util.log.Logger2.a("down file error:" + t.toString());
                    }
                });

    }

    /*assist*/
    private class QrImageHolder extends ActivityHolder {
        /**
         * Field initializers run after the super constructor, so findView is called once the
         * holder is tied to the activity.
         */
        private ImageView image = findView(R.id.iv_image);

        QrImageHolder(Activity activity) {
            super(activity);
        }
    }
}
