/*
 * Anchor application screen. It loads StudioInfo and shows the apply form, the under-review view
 * or the review-failed view, based on the application's video_state. On the form, the user
 * replaces a default avatar (picked image → OSS upload → profile update) and records a video.
 * Submitting uploads the video to OSS and sends the resulting path with applyStudio. The state
 * shared by these steps is studioInfo, selectedVideo, hasVideo and uploadedPath, and submit needs
 * both a non-default photo and a selected video.
 */
package com.common.app.ui.wo.anchor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aliyun.common.utils.FileUtils;
import com.bumptech.glide.Glide;
import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.common.activity.ChooseImagesActivity;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.LoadingView;
import com.common.app.common.widget.MessageDialog;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.ToastUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.ApplyBean;
import com.common.app.network.response.StudioInfo;
import com.common.app.svideo.VideoPlayActivity;
import com.common.app.svideo.VideoRecordActivity;
import com.mobi.ensugar.R;
import com.sheng.wang.media.model.FileBean;
import com.xfht.aliyunoss.OssUploadListener;
import com.xfht.aliyunoss.OssUploadTask;

import base.util.log.Logger2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;

/**
 * 主播审核界面
 */
public class AnchorApplyActivity extends BaseActivity {

    private StudioInfo studioInfo;
    private AnchorApplyHolder holder;

    /**
     * Set true when a recorded video arrives and kept in step with the play and delete buttons by
     * setVideoSelected.
     */
    private boolean hasVideo;
    /**
     * The last OSS path handed to submitApply. If a later upload fails, that path is reused. It is
     * cleared when a new video is recorded, so the fallback only ever resends the same video.
     */
    private String uploadedPath;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, AnchorApplyActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_apply);

        holder = new AnchorApplyHolder(this);
        // Pull-to-refresh runs the same load as onCreate.
        holder.loadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadStudioInfo();
            }
        });

        loadStudioInfo();
    }

    private void loadStudioInfo() {
        ApiClient.getInstance()
                .getApiService()
                .getStudioInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<StudioInfo>(this) {
                    @Override
                    public void onSuccess(StudioInfo applyBean) {
                        // Stored before bindState because showReviewFailed and showApplyForm read
                        // studioInfo.
                        studioInfo = applyBean;
                        holder.bindState(applyBean.apply);
                    }

                    @Override
                    public void onError(int code, String message, StudioInfo response) {
                        super.onError(code, message, response);

                        holder.loadingView.showError();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                        holder.loadingView.hideAll();
                    }
                });
    }

    public void onClickSubmit(View view) {
        // Expects a successful load, since studioInfo is read directly. The checks run in order:
        // first a default photo blocks submission, then a missing video.
        if (studioInfo.is_default_photo == 1) {
            ToastUtils.show(this, R.string.anchor_apply_info_update_photo);
            return;
        }

        if (selectedVideo == null) {
            ToastUtils.show(this, R.string.anchor_apply_info_choose_video);
            return;
        }

        uploadVideoAndSubmit();
    }

    public void onClickUploadAvatar(View view) {
        ActivityNavigator.startIntentWithStoragePermission(this, ChooseImagesActivity.newIntent(this, false, true));
    }

    public void onClickReapply(View view) {
        holder.showApplyForm();
    }

    public void onClick2ChooseVideo(View view) {
        if (hasVideo) {
            // With a recorded file path, the video is played. If hasVideo is true but there is no
            // path, or there is no video at all, the recorder opens instead.
            String url = selectedVideo != null ? selectedVideo.getPath() : "";
            if (!TextUtils.isEmpty(url)) {
                ActivityNavigator.startActivity(getSelf(), VideoPlayActivity.createIntentWithTwoUrls(getSelf(), url, ""));
            } else {
                ActivityNavigator.startVideoRecordWithPermission(this,
                        VideoRecordActivity.DEFAULT_DURATION_LIMIT,
                        VideoRecordActivity.DEFAULT_SHORT_DURATION);
            }
        } else {
            ActivityNavigator.startVideoRecordWithPermission(this,
                    VideoRecordActivity.DEFAULT_DURATION_LIMIT,
                    VideoRecordActivity.DEFAULT_SHORT_DURATION);
        }
    }

    private FileBean selectedVideo;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Result 258 delivers a recorded file path as a String extra, while result 256 below
            // delivers a picked image as a parcelable FileBean. Only RESULT_OK results are
            // handled.
            if (requestCode == 258) {
                String filePath = data.getStringExtra("result_intent_data");
                if (!TextUtils.isEmpty(filePath)) {
                    selectedVideo = new FileBean(filePath, "video", "user_shooting");
                    hasVideo = true;

                    holder.setVideoSelected(true);
                    // A new video invalidates the earlier upload, so a failed upload cannot fall
                    // back to the old video's path.
                    uploadedPath = "";

                    ImageLoader.getInstance().loadImageWithActivity(getSelf(),
                            selectedVideo.getPath(),
                            holder.videoImage,
                            ImageOptions.optionsWithPlaceholder(R.drawable.upload_video));
                }
            } else if (requestCode == 256) {
                FileBean fileBean = data.getParcelableExtra("result_intent_data");
                if (fileBean != null) {
                    // The picked image is shown locally right away, before the upload and profile
                    // update finish.
                    Glide.with(this).load(fileBean.getPath()).apply(ImageOptions.avatarOptions()).into(holder.faceImage);

                    uploadAvatar(fileBean.getFilePath(this));
                }
            }
        }
    }

    private void uploadVideoAndSubmit() {
        // One dialog spans both the upload and the apply request, and is passed on to submitApply.
        final MessageDialog dialog = DialogFactory.showLoadingDialog(this);

        OssUploadTask task = new OssUploadTask(getSelf(), selectedVideo.getFilePath(this));
        task.setUuid(UserStore.getInstance().getUuid());
        task.setListener(new OssUploadListener() {
            @Override
            public void onProgress(long progress, long max) {
                Logger2.a("oss upload progress all:" + progress + "-->" + max);
            }

            @Override
            public void onSuccess(LinkedList<String> pathList) {
                // Only the first returned path is submitted.
                submitApply(dialog, pathList.get(0));
            }

            @Override
            public void onFailure() {
                // Upload failure resubmits with the previous upload of this same video if there is
                // one. Otherwise it just closes the dialog.
                if (!TextUtils.isEmpty(uploadedPath)) {
                    submitApply(dialog, uploadedPath);
                } else {
                    dialog.dismiss();
                }
            }
        });
        task.start();
    }

    private void submitApply(final MessageDialog dialog, final String videoPath) {
        // Recorded before the request, so a resubmit after a failed apply request can reuse it if
        // the next upload fails.
        uploadedPath = videoPath;

        ApiClient.getInstance()
                .getApiService()
                .applyStudio("2", videoPath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this, dialog) {
                    @Override
                    public void onSuccess(Object o) {
                        ToastUtils.show(getSelf(), R.string.api_success);
                        finish();
                    }
                });
    }

    private void uploadAvatar(final String path) {
        final MessageDialog dialog = DialogFactory.showLoadingDialog(this);

        OssUploadTask task = new OssUploadTask(this, path);
        task.setUuid(UserStore.getInstance().getUuid());
        task.setListener(new OssUploadListener() {
            @Override
            public void onProgress(long progress, long max) {}

            @Override
            public void onSuccess(LinkedList<String> pathList) {
                // A non-empty path list passes the dialog on to updateAvatar. An empty or null
                // list closes the dialog here.
                if (pathList != null && pathList.size() > 0) {
                    updateAvatar(pathList.getFirst(), dialog);
                } else if (dialog != null) {
                    dialog.dismiss();
                }

                // The local image file is deleted after any upload success, even when no remote
                // path came back. After a failure it is kept.
                FileUtils.deleteFile(path);
            }

            @Override
            public void onFailure() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        task.start();
    }

    private void updateAvatar(final String filePath, final MessageDialog dialog) {
        ApiClient.getInstance()
                .getApiService()
                .updateProfile("photo", filePath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(this, dialog) {
                    @Override
                    public void onSuccess(String o) {
                        // Clearing the default-photo flag is what lets onClickSubmit pass its
                        // first check. The returned string is then loaded as the new avatar.
                        studioInfo.is_default_photo = 0;

                        ToastUtils.show(getSelf(), R.string.api_change_success);
                        ImageLoader.getInstance().loadImageWithActivity(getSelf(), o,
                                holder.faceImage,
                                ImageOptions.optionsWithPlaceholder(R.drawable.upload_avatar));
                    }
                });
    }

    private class AnchorApplyHolder extends ActivityToolbarHelper {

        private View applyView;
        private ImageView faceImage;
        private ImageView videoImage;
        private View underReviewView;
        private View reviewFailedView;
        private TextView reviewReasonText;
        private LoadingView loadingView;
        private ImageView playButton;
        private ImageView deleteButton;

        AnchorApplyHolder(Activity activity) {
            super(activity);

            addViewAtEnd(createTitleView(getString(R.string.wo_anchor_apply_title)));

            applyView = findViewById(R.id.rl_apply_view);
            faceImage = (ImageView) findViewById(R.id.iv_face);
            videoImage = (ImageView) findViewById(R.id.iv_video);
            underReviewView = findViewById(R.id.rl_under_review);
            reviewFailedView = findViewById(R.id.rl_review_failed);
            reviewReasonText = (TextView) findViewById(R.id.tv_review_reason);
            loadingView = (LoadingView) findViewById(R.id.loading_view);
            playButton = (ImageView) findViewById(R.id.iv_play);
            deleteButton = (ImageView) findViewById(R.id.iv_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearVideo();
                }
            });
        }

        /**
         * Drops the selection and blanks the thumbnail, which makes onClick2ChooseVideo open the
         * recorder again.
         */
        void clearVideo() {
            selectedVideo = null;
            videoImage.setImageResource(0);
            setVideoSelected(false);
        }

        void setVideoSelected(boolean selected) {
            hasVideo = selected;

            deleteButton.setVisibility(selected ? View.VISIBLE : View.GONE);
            playButton.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        void showApplyForm() {
            underReviewView.setVisibility(View.GONE);
            reviewFailedView.setVisibility(View.GONE);
            applyView.setVisibility(View.VISIBLE);

            // The current photo is loaded only when studioInfo is known and the photo is not the
            // default one. Otherwise faceImage keeps whatever it already shows.
            if (studioInfo != null && studioInfo.is_default_photo != 1) {
                ImageLoader.getInstance().loadImageWithActivity(getSelf(), UserStore.getInstance().getPhoto(),
                        faceImage,
                        ImageOptions.optionsWithPlaceholder(R.drawable.upload_avatar));
            }
        }

        void showReviewFailed() {
            underReviewView.setVisibility(View.GONE);
            reviewFailedView.setVisibility(View.VISIBLE);
            applyView.setVisibility(View.GONE);

            // Shows the fixed label, then the server's reason on the next line.
            reviewReasonText.setText(String.format("%s\n%s",
                    getString(R.string.apply_review_failed_reson),
                    studioInfo.apply.reason));
        }

        void showUnderReview() {
            underReviewView.setVisibility(View.VISIBLE);
            reviewFailedView.setVisibility(View.GONE);
            applyView.setVisibility(View.GONE);
        }

        void bindState(ApplyBean bean) {
            // For example, 2 shows the under-review view and 4 shows the failure reason. Any other
            // value, including 0, shows the apply form.
            switch (bean.video_state) {
                case 2:
                    showUnderReview();
                    break;
                case 4:
                    showReviewFailed();
                    break;
                default:
                    showApplyForm();
                    break;
            }
        }
    }
}
