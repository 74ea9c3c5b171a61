/*
 * Shows the user profile fetched by getMyInfo and opens an editor screen for each field. The
 * avatar is changed here: an image is picked, uploaded, and its URL is saved. onCreate builds the
 * ProfileViewHolder and hooks pull-to-refresh to loadMyInfo, and onResume reloads, so a field
 * changed in an editor shows when the user returns. The avatar path runs from onActivityResult to
 * uploadImage, which uploads the file and passes the first returned URL to updatePhoto.
 * updatePhoto saves the URL through updateProfile and loads the server's reply into the avatar
 * view.
 */
package com.common.app.ui.wo.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.common.utils.FileUtils;
import com.bumptech.glide.Glide;
import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.ui.home.details.BigImagesActivity;
import com.common.app.common.activity.ChooseImagesActivity;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.LoadingView;
import com.common.app.common.widget.MessageDialog;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.MyInfo;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.ToastUtils;
import com.mobi.ensugar.R;
import com.sheng.wang.media.model.FileBean;
import com.xfht.aliyunoss.OssUploadListener;
import com.xfht.aliyunoss.OssUploadTask;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;

/**
 * 个人信息
 */
public class PersonalActivity extends BaseActivity {

    private ProfileViewHolder viewHolder;
    /**
     * Last profile loaded by loadMyInfo, and null until the first load succeeds. Each onClick2
     * handler passes it to its editor, so a tap before then passes null.
     */
    private MyInfo myInfo;

    private void loadMyInfo() {
        ApiClient.getInstance().getApiService().getMyInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<MyInfo>() {
                    // Set by onError so onFinish can tell which outcome this request had. Each
                    // loadMyInfo call makes a new observer, so the flag starts false for every
                    // request.
                    private boolean failed;

                    @Override
                    public void onError(int statusCode, String message, MyInfo data) {
                        super.onError(statusCode, message, data);
                        failed = true;
                        viewHolder.loadingView.showError();
                    }

                    @Override
                    public void onSuccess(MyInfo data) {
                        // Stores the profile in the UserStore instance before this screen keeps
                        // and binds it.
                        UserStore.getInstance().updateInfo(data);
                        myInfo = data;
                        viewHolder.bindInfo(myInfo);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after either outcome; the loading view is hidden on success, while
                        // the error state stays visible.
                        if (!failed) {
                            viewHolder.loadingView.hideAll();
                        }
                    }
                });
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, PersonalActivity.class);
    }

    private class ProfileViewHolder extends ActivityToolbarHelper {
        private CircleImageView avatar;//头像
        private TextView nicknameText;//昵称
        private TextView idText;//id
        private TextView sexText;//性别
        private TextView ageText;//年龄
        private TextView heightText;//身高
        private TextView labelText;//标签
        private TextView emotionText;//情感经历
        private TextView makeFriendsText;//交友目的
        private TextView signatureText;//个性签名
        private TextView lineText;
        private TextView wechatText;//微信
        private View tagLayout;
        private LoadingView loadingView;

        ProfileViewHolder(Activity context) {
            super(context);
            addViewAtEnd(createTitleView(PersonalActivity.this.getString(R.string.data_editing)));
            avatar = findView(R.id.iv_face);
            nicknameText = findView(R.id.tv_nickname);
            idText = findView(R.id.tv_id);
            sexText = findView(R.id.tv_sex);
            ageText = findView(R.id.tv_age);
            heightText = findView(R.id.tv_height);
            labelText = findView(R.id.tv_label);
            emotionText = findView(R.id.tv_emotion);
            makeFriendsText = findView(R.id.tv_make_friends);
            signatureText = findView(R.id.tv_signature);
            tagLayout = findView(R.id.rl_tag);
            lineText = findView(io.rong.imkit.R.id.tv_line);
            wechatText = findView(R.id.tv_wechat);
            loadingView = findView(R.id.loading_view);
        }

        /**
         * Fills every text view from the profile and sets the avatar tap to open the photo in
         * BigImagesActivity. The listener is replaced on each bind, so it opens the photo URL from
         * the latest load.
         */
        void bindInfo(final MyInfo info) {
            ImageLoader.getInstance().loadImageWithActivity(getSelf(), info.photo, avatar, ImageOptions.avatarOptions());

            nicknameText.setText(info.nickname);
            idText.setText(info.ltid);
            sexText.setText(info.getSex(getSelf()));
            ageText.setText(info.age);
            // Adds a cm suffix: a height of 170 displays as 170cm.
            heightText.setText(String.format("%s%s", info.height, "cm"));
            labelText.setText(info.label_content);
            emotionText.setText(info.emotion_content);
            makeFriendsText.setText(info.purpose_content);
            signatureText.setText(info.signature);
            lineText.setText(info.line);
            wechatText.setText(info.wechat);

            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startActivity(getSelf(), BigImagesActivity.newIntent(getSelf(), info.photo));
                }
            });
        }
    }

    /**
     * Age, emotion, height and make-friends all open OneChooseActivity, told apart by the key
     * string passed as its third argument.
     */
    public void onClick2Age(View view) {
        ActivityNavigator.startActivity(this, OneChooseActivity.newIntent(this, myInfo, "my_edit_age"));
    }

    /**
     * onActivityResult handles a FileBean result under request code 256 as the new avatar image.
     */
    public void onClick2ChooseImage(View view) {
        ActivityNavigator.startIntentWithStoragePermission(this, ChooseImagesActivity.newIntent(PersonalActivity.this, false, true));
    }

    public void onClick2EditNickname(View view) {
        ActivityNavigator.startActivity(this, EditNicknameActivity.newIntent(this, myInfo));
    }

    public void onClick2Emotion(View view) {
        ActivityNavigator.startActivity(this, OneChooseActivity.newIntent(this, myInfo, "my_edit_emotion"));
    }

    public void onClick2Height(View view) {
        ActivityNavigator.startActivity(this, OneChooseActivity.newIntent(this, myInfo, "my_edit_height"));
    }

    public void onClick2Label(View view) {
        ActivityNavigator.startActivity(this, MoreChooseActivity.newIntent(this, myInfo));
    }

    public void onClick2Line(View view) {
        ActivityNavigator.startActivity(this, EditLineActivity.newIntent(this, myInfo));
    }

    public void onClick2MakeFriends(View view) {
        ActivityNavigator.startActivity(this, OneChooseActivity.newIntent(this, myInfo, "my_edit_make_friends"));
    }

    public void onClick2Signature(View view) {
        ActivityNavigator.startActivity(this, EditSignatureActivity.newIntent(this, myInfo));
    }

    public void onClick2Wechat(View view) {
        ActivityNavigator.startActivity(this, EditWechatActivity.newIntent(this, myInfo));
    }

    /**
     * Saves the uploaded image URL as the photo field. On success the avatar is loaded from the
     * server's reply string, with a tenth-size thumbnail shown first.
     */
    private void updatePhoto(String imageUrl, MessageDialog dialog) {
        ApiClient.getInstance().getApiService().updateProfile(
                "photo", imageUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(this, dialog) {
                    @Override
                    public void onSuccess(String data) {
                        ToastUtils.showToast(getSelf(), R.string.api_change_success);
                        Glide.with(getSelf())
                                .load(data)
                                .thumbnail(0.1f)
                                .apply(ImageOptions.avatarOptions())
                                .into(viewHolder.avatar);
                    }
                });
    }

    /**
     * One loading dialog covers both the upload and the later profile update. It is handed to
     * updatePhoto on success, and it is dismissed here when the result is empty or the upload
     * fails.
     */
    private void uploadImage(final String imagePath) {
        final MessageDialog dialog = DialogFactory.showLoadingDialog(this);
        OssUploadTask upload = new OssUploadTask(PersonalActivity.this, imagePath);
        upload.setUuid(UserStore.getInstance().getUuid());
        upload.setListener(new OssUploadListener() {
                    @Override
                    public void onProgress(long currentSize, long totalSize) {
                    }

                    @Override
                    public void onSuccess(LinkedList<String> imgList) {
                        // Only the first returned URL is used. With a null or empty list nothing
                        // is saved and the dialog is closed.
                        if (imgList != null && imgList.size() > 0) {
                            updatePhoto(imgList.getFirst(), dialog);
                        } else if (dialog != null) {
                            dialog.dismiss();
                        }
                        // The local file is deleted after any successful upload, whether or not a
                        // URL came back. On failure it is kept.
                        FileUtils.deleteFile(imagePath);
                    }

                    @Override
                    public void onFailure() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
        upload.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // This request code carries the picked image as a FileBean under
                // result_intent_data.
                case 256:
                    FileBean mediaBean = data.<FileBean>getParcelableExtra("result_intent_data");
                    if (mediaBean != null) {
                        // The preview uses getPath while the upload uses getFilePath, so the
                        // avatar changes before the upload finishes.
                        Glide.with(this)
                                .load(mediaBean.getPath())
                                .apply(ImageOptions.avatarOptions())
                                .into(viewHolder.avatar);
                        uploadImage(mediaBean.getFilePath(this));
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        // The holder must exist before loadMyInfo runs, because its callbacks write into
        // viewHolder. It is built here, ahead of the load that onResume starts.
        viewHolder = new ProfileViewHolder(this);
        viewHolder.loadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMyInfo();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, which covers the first display and the return from any editor
        // screen.
        loadMyInfo();
    }
}
