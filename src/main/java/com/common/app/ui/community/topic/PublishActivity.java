/*
 * Lets the user compose a community post of text plus either images or a single video, then
 * uploads the media to OSS and sends the post to the API. The type string from the launching
 * intent picks image or video mode, and onCreate opens the matching chooser at once. Chooser
 * results arrive in onActivityResult, which replaces the shared images list and rebuilds the grid.
 * The inner toolbar holds the views and enables the publish button only while isSubmittable holds.
 * Its click runs submit, which shows a loading dialog, uploads the files and passes the returned
 * names to publishDynamic; a successful publish posts an EventBus message and closes the screen.
 */
package com.common.app.ui.community.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.common.activity.ChooseImagesActivity;
import com.common.app.common.activity.ChooseVideoActivity;
import com.common.app.common.activity.WebViewActivity;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.ui.home.details.ChoosePicAdapter;
import com.sheng.wang.media.model.FileBean;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.MessageDialog;
import com.common.app.event.EventMessage;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.ToastUtils;
import com.common.app.listener.SimpleTextWatcher;
import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.base.BaseUrlConfig;
import com.common.app.network.body.DynamicBody;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.mobi.ensugar.R;
import com.xfht.aliyunoss.OssUploadCallback;
import com.xfht.aliyunoss.OssUploader;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PublishActivity extends BaseActivity implements ChoosePicAdapter.OnPicClickListener {

    /**
     * Mode string from the intent extra: "publish_image" selects image mode, and onPicClick,
     * submit, isSubmittable and publishDynamic treat any other value as video mode.
     */
    private String type;
    private PublishToolbar toolbar;
    private ChoosePicAdapter picAdapter;
    /**
     * Selected media shared by both modes; in video mode it holds at most one entry because a
     * video result replaces the list. Every change is followed by a grid rebuild and
     * refreshSubmitButton.
     */
    private ArrayList<FileBean> images;
    /**
     * Created by submit, then dismissed by the upload callbacks and also handed to the publish
     * observer.
     */
    private MessageDialog loadingDialog;

    /**
     * type should be "publish_image" or "publish_video", since initPicker only opens a chooser for
     * those two values.
     */
    public static Intent createIntent(Context context, String type) {
        return new Intent(context, PublishActivity.class)
                .putExtra("intent_data_key", type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        // images must exist before refreshSubmitButton runs, because isSubmittable reads it.
        images = new ArrayList<>();
        toolbar = new PublishToolbar(this);
        type = getIntent().getStringExtra("intent_data_key");
        // Sets the button's initial enabled state and colour from the empty selection, the empty
        // text and the checkbox.
        toolbar.refreshSubmitButton();
        picAdapter = new ChoosePicAdapter(this);
        toolbar.recyclerView.setAdapter(picAdapter);
        picAdapter.setOnClickPicListener(this);
        initPicker();
    }

    @Override
    public void onBackPressed() {
        // Asks before discarding when any media is selected or the trimmed text is non-empty;
        // confirming calls finish directly instead of super.onBackPressed.
        if (images.size() != 0 || !TextUtils.isEmpty(toolbar.getContentText())) {
            CommonDialog.CommonDialogBuilder builder = new CommonDialog.CommonDialogBuilder(this);
            builder.setMessage(getString(R.string.publish_give_up));
            builder.setConfirmListener(new CommonDialog.CommonDialogListener() {
                @Override
                public void onClick(CommonDialog dialog, View view) {
                    finish();
                }
            });
            builder.create().show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onAddImage() {
        openImageChooser();
    }

    @Override
    public void onPicClick(FileBean img) {
        // Removal relies on FileBean equality. The grid is rebuilt for the current type.
        images.remove(img);
        if (TextUtils.equals(type, "publish_image")) {
            refreshImageList();
        } else {
            refreshVideoList();
        }
        toolbar.refreshSubmitButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request code 256 is handled as an image-chooser result and 257 as a video result;
            // each replaces the whole images list rather than appending to it.
            if (requestCode == 256) {
                ArrayList<FileBean> files = data.getParcelableArrayListExtra("result_intent_data");
                // A null extra leaves the current selection and grid untouched.
                if (files != null) {
                    images.clear();
                    images.addAll(files);
                    refreshImageList();
                    toolbar.refreshSubmitButton();
                }
            } else if (requestCode == 257) {
                FileBean video = data.getParcelableExtra("result_intent_data");
                if (video != null) {
                    images.clear();
                    images.add(video);
                    refreshVideoList();
                    toolbar.refreshSubmitButton();
                }
            }
        }
    }

    /**
     * Shows the starting grid, which at this point holds only its add tile, and opens the chooser
     * for the mode through ActivityNavigator. The image chooser receives the current list.
     */
    private void initPicker() {
        switch (type) {
            case "publish_image": {
                refreshImageList();
                ActivityNavigator.startIntentWithStoragePermission(getActivity(), ChooseImagesActivity.createIntent(getActivity(), images));
                break;
            }
            case "publish_video": {
                refreshVideoList();
                ActivityNavigator.startIntentWithStoragePermissionAlt(PublishActivity.this, ChooseVideoActivity.createIntent(PublishActivity.this));
                break;
            }
        }
    }

    private void openImageChooser() {
        ActivityNavigator.startIntentWithStoragePermission(getActivity(), ChooseImagesActivity.createIntent(getActivity(), images));
    }

    /**
     * Reached only when isSubmittable is true. With no media the post goes straight to
     * publishDynamic with empty video and image values, which is possible only in image mode.
     * Otherwise the upload runs first and publishDynamic is called from its success callback.
     */
    private void submit() {
        loadingDialog = DialogFactory.showLoadingDialog(this);
        if (images.isEmpty()) {
            publishDynamic("", "");
        } else {
            if (TextUtils.equals(type, "publish_image")) {
                uploadImages();
            } else {
                uploadVideo();
            }
        }
    }

    /**
     * Appends a placeholder "add" tile while fewer than six items are shown: 4 images give 5
     * tiles, and 6 images give 6 tiles with no add tile. The placeholder lives only in the
     * adapter, never in images.
     */
    private void refreshImageList() {
        picAdapter.clear();
        picAdapter.addAll(images);
        if (picAdapter.getCount() < 6) {
            picAdapter.add(new FileBean("", "add"));
        }
    }

    /**
     * Same pattern with an "add_video" placeholder that appears only while no video is selected.
     */
    private void refreshVideoList() {
        picAdapter.clear();
        picAdapter.addAll(images);
        if (picAdapter.getCount() < 1) {
            picAdapter.add(new FileBean("", "add_video"));
        }
    }

    /**
     * Uploads the local paths in list order in image mode. On success the returned names are
     * joined with commas into the image field, so names a and b give "a,b"; an empty name list
     * skips publishing.
     */
    private void uploadImages() {
        LinkedList<String> files = new LinkedList<>();
        for (FileBean bean : images) {
            files.add(bean.getPath());
        }
        OssUploader uploader = new OssUploader(this, files);
        uploader.setUserId(UserStore.getInstance().getUuid());
        uploader.setImageMode(true);
        uploader.setCallback(new OssUploadCallback() {
            @Override
            public void onSuccess(LinkedList<String> names) {
                if (names.size() > 0) {
                    publishDynamic("", TextUtils.join(",", names));
                }
            }

            @Override
            public void onFinish() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onProgress(long progress, long total) {

            }
        });
        uploader.start();
    }

    /**
     * Uploads the single selected path without image mode, then publishes the first returned name
     * as the video field, with an empty image field.
     */
    private void uploadVideo() {
        LinkedList<String> files = new LinkedList<>();
        for (FileBean bean : images) {
            files.add(bean.getPath());
        }
        getActivity();
        OssUploader uploader = new OssUploader(this, files);
        uploader.setUserId(UserStore.getInstance().getUuid());
        uploader.setCallback(new OssUploadCallback() {
            @Override
            public void onSuccess(LinkedList<String> names) {
                publishDynamic(names.get(0), "");
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }

            @Override
            public void onProgress(long progress, long total) {
                // Progress is only logged; the loading dialog shows no percentage.
                base.util.log.Logger2.a("oss upload progress all:" + progress + "-->" + total);
            }
        });
        uploader.start();
    }

    @Override
    public void onAddVideo() {
        ActivityNavigator.startIntentWithStoragePermissionAlt(this, ChooseVideoActivity.createIntent(this));
    }

    /**
     * Opens the upload agreement page in WebViewActivity, titled with the localized
     * h5_upload_agreement string.
     */
    public void onClick2UploadAgreement(View v) {
        getActivity();
        ActivityNavigator.startActivity((Context) getActivity(), WebViewActivity.createIntent(this, new WebViewActivity.WebData(
                getString(R.string.h5_upload_agreement), BaseUrlConfig.Upload_Agreement)));
    }

    /**
     * Builds the form from the trimmed text and the uploaded names; type is "1" in image mode and
     * "2" otherwise. The request runs on the io scheduler and its result is delivered on the main
     * thread, with loadingDialog given to BaseObserver.
     */
    private void publishDynamic(String video, String image) {
        DynamicBody body = new DynamicBody();
        body.content = toolbar.getContentText();
        body.image = image;
        body.video = video;
        body.type = TextUtils.equals("publish_image", type) ? "1" : "2";
        ApiClient.getInstance().getApiService().publishDynamic(body.getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(getActivity(), loadingDialog) {
                    @Override
                    public void onSuccess(Object o) {
                        // Other screens can listen for "publish_dynamic" on the default bus to
                        // learn that a new post exists.
                        EventBus.getDefault().post(new EventMessage("publish_dynamic"));
                        ToastUtils.show(PublishActivity.this.getActivity(), R.string.api_publish_success);
                        finish();
                    }
                });
    }

    /**
     * Holds the screen's views and the submit rule. It reads the outer fields type and images, so
     * both must be set before refreshSubmitButton or isSubmittable runs.
     */
    private class PublishToolbar extends ActivityToolbarHelper {
        private RecyclerView recyclerView;
        private AppCompatEditText contentEdit;
        private TextView addressView;
        private TextView publishButton;
        private AppCompatCheckBox chooseCheckBox;

        PublishToolbar(Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(getString(R.string.publish_content)));
            // Starts grey; refreshSubmitButton changes the colour and the enabled flag together.
            publishButton = createColoredTextView(getString(R.string.publish), R.color.color_AAAAAA);
            addEndAction(publishButton, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks submittability again at click time, alongside the enabled flag.
                    if (isSubmittable()) {
                        submit();
                    }
                }
            });
            recyclerView = (RecyclerView) findView(R.id.recyclerView);
            // Three-column grid of picked media with a spacing of 26 between tiles.
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
            recyclerView.addItemDecoration(new SpaceDecoration(26));
            contentEdit = (AppCompatEditText) findView(R.id.et_content);
            addressView = (TextView) findView(R.id.tv_address);
            chooseCheckBox = (AppCompatCheckBox) findView(R.id.cb_choose);
            initListeners();
        }

        void initListeners() {
            contentEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    super.afterTextChanged(s);
                    refreshSubmitButton();
                }
            });
            // The address line is hidden and gets no listener.
            addressView.setVisibility(View.GONE);
            // Toggling the checkbox changes submittability, so the button is refreshed.
            chooseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    refreshSubmitButton();
                }
            });
        }

        /**
         * The checkbox must be checked in both modes. Image mode accepts either media or non-empty
         * trimmed text, so a text-only post is allowed, while video mode needs a selected video
         * and text alone is not enough.
         */
        boolean isSubmittable() {
            if (!chooseCheckBox.isChecked()) {
                return false;
            }
            if (TextUtils.equals("publish_image", type)) {
                return images.size() != 0 || !TextUtils.isEmpty(getContentText());
            } else {
                return images.size() != 0;
            }
        }

        void refreshSubmitButton() {
            boolean submittable = isSubmittable();
            publishButton.setEnabled(submittable);
            publishButton.setTextColor(ContextCompat.getColor(PublishActivity.this.getActivity(),
                    submittable ? R.color.color_ff3a61 : R.color.color_AAAAAA));
        }

        /**
         * Trimmed, so whitespace-only input counts as empty for isSubmittable and onBackPressed,
         * and is sent as empty content.
         */
        String getContentText() {
            return contentEdit.getEditableText().toString().trim();
        }
    }

}
