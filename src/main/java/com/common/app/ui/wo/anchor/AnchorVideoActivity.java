/*
 * Lets an anchor record a verification video, upload it to Aliyun OSS and submit it for review,
 * while showing the review state of any earlier submission. onCreate builds the VideoHeader views,
 * wires the listeners, then loads StudioInfo, whose apply record drives the cover image and the
 * review, failed or upload status. Tapping the cover plays the server or newly recorded video, or
 * opens the recorder, and the recording comes back through onActivityResult into videoFile.
 * Confirm uploads videoFile with OssUploadTask, then submitVideo calls applyStudio with the
 * uploaded path, and success closes the screen. The fields hasVideo, videoFile and videoPath carry
 * state between these callbacks.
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

import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.widget.LoadingView;
import com.common.app.common.widget.MessageDialog;
import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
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

import java.util.LinkedList;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class AnchorVideoActivity extends BaseActivity {
    public static Intent createIntent(Context context) {
        return new Intent(context, AnchorVideoActivity.class);
    }

    private VideoHeader videoHeader;
    private StudioInfo studioInfo;
    /**
     * True once showVideo has put a cover up from the server or a recording. A delete, or an apply
     * record with an empty path, sets it back to false. It decides whether a cover tap plays or
     * records.
     */
    private boolean hasVideo;
    /**
     * The local recording, set only in onActivityResult and cleared by delete. Confirm will not
     * upload while it is null.
     */
    private FileBean videoFile;
    /**
     * The path last handed to submitVideo. An upload failure resubmits it, and a new recording
     * resets it to empty.
     */
    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_video);
        videoHeader = new VideoHeader(this);
        bindListeners();
        loadStudioInfo();
    }

    private void bindListeners() {
        videoHeader.loadingView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadStudioInfo();
            }
        });
        videoHeader.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a local recording can be submitted; a video already on the server is not
                // sent again from here.
                if (videoFile == null) {
                    ToastUtils.show(getSelf(), R.string.anchor_apply_info_choose_video);
                } else {
                    uploadVideo();
                }
            }
        });
        videoHeader.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server path is taken first and a local recording overrides it. For example,
                // with both present the local file plays, and with neither present the recorder
                // opens. TextUtils.isEmpty also covers a null video_path.
                if (hasVideo) {
                    String videoUrl = "";
                    if (studioInfo != null && studioInfo.apply != null) {
                        videoUrl = studioInfo.apply.video_path;
                    }
                    if (videoFile != null) {
                        videoUrl = videoFile.getPath();
                    }
                    if (!TextUtils.isEmpty(videoUrl)) {
                        ActivityNavigator.startActivity(getSelf(), VideoPlayActivity.createIntentWithTwoUrls(getSelf(), videoUrl, ""));
                    } else {
                        ActivityNavigator.startVideoRecordWithPermission(getSelf(), VideoRecordActivity.DEFAULT_DURATION_LIMIT, VideoRecordActivity.DEFAULT_SHORT_DURATION);
                    }
                } else {
                    ActivityNavigator.startVideoRecordWithPermission(getSelf(), VideoRecordActivity.DEFAULT_DURATION_LIMIT, VideoRecordActivity.DEFAULT_SHORT_DURATION);
                }
            }
        });
    }

    private void loadStudioInfo() {
        // Called from onCreate and from pull to refresh. Results are delivered on the main thread,
        // so the callbacks can update views directly.
        ApiClient.getInstance().getApiService().getStudioInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<StudioInfo>(this) {

            @Override
            public void onError(int resultCode, String resultMsg, StudioInfo object) {
                super.onError(resultCode, resultMsg, object);
                videoHeader.loadingView.showError();
            }

            @Override
            public void onSuccess(StudioInfo studioInfo) {
                AnchorVideoActivity.this.studioInfo = studioInfo;
                // bindApply reads apply without a null check, so it is only called when the
                // response carries one.
                if (studioInfo.apply != null) {
                    videoHeader.bindApply(studioInfo.apply);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                videoHeader.loadingView.hideAll();
            }
        });
    }


    private class VideoHeader extends ActivityToolbarHelper {
        private ImageView coverImage;
        private ImageView deleteButton;
        private ImageView playButton;
        private TextView statusText;
        private TextView statusMsgText;
        private TextView confirmButton;
        private LoadingView loadingView;

        VideoHeader(Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(getString(R.string.anchor_video_certification)));
            coverImage = (ImageView) findView(R.id.iv_video);
            deleteButton = (ImageView) findView(R.id.iv_delete);
            playButton = (ImageView) findView(R.id.iv_play);
            statusText = (TextView) findView(R.id.tv_status);
            statusMsgText = (TextView) findView(R.id.tv_status_msg);
            confirmButton = (TextView) findView(R.id.tv_confirm);
            loadingView = (LoadingView) findView(R.id.loading_view);
        }

        /**
         * Used for both remote URLs and local file paths. The image loader draws the cover from
         * the path, with the upload drawable as placeholder.
         */
        void showVideo(String videoPath) {
            hasVideo = true;
            ImageLoader.getInstance().loadImageWithActivity(AnchorVideoActivity.this.getSelf(), videoPath, coverImage, ImageOptions.optionsWithPlaceholder(R.drawable.anchor_upload_video));
            deleteButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
        }

        /**
         * State mapping: 2 shows under review with confirm disabled, 4 shows failed with the
         * server reason, and every other value, including 3, goes to showUploadState, which treats
         * 3 as approved.
         */
        void bindApply(ApplyBean apply) {
            if (!TextUtils.isEmpty(apply.video_path)) {
                showVideo(apply.video_path);
            } else {
                hasVideo = false;
                deleteButton.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
            }
            switch (apply.video_state) {
                case 2:
                    showReviewState();
                    break;
                case 4:
                    showFailedState(apply);
                    break;
                default:
                    showUploadState(apply);
            }
            // The delete listener is set on each bind. It clears only the local recording and the
            // cover, so a later cover tap opens the recorder even if the server still has a video.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hasVideo = false;
                    videoFile = null;
                    deleteButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.GONE);
                    // Resource id 0 clears the image.
                    coverImage.setImageResource(0);
                }
            });
        }

        void showUploadState(ApplyBean apply) {
            // When approved the confirm label is left as it is. Every other state here resets the
            // status text and sets the label to upload. Both cases re-enable confirm, which
            // showReviewState disables.
            if (apply.video_state == 3) {
                statusMsgText.setText("");
                statusText.setText(R.string.anchor_video_review_success);
                statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.successful_review, 0, 0, 0);
            } else {
                statusMsgText.setText("");
                statusText.setText("");
                statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                confirmButton.setText(R.string.anchor_video_upload);
            }
            confirmButton.setEnabled(true);
            confirmButton.setBackgroundResource(R.drawable.shape_red_blue_grad_180_radius_22);
        }

        void showFailedState(ApplyBean apply) {
            statusMsgText.setText(apply.reason);
            statusText.setText(R.string.anchor_video_review_failed);
            statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.review_failed, 0, 0, 0);
            confirmButton.setEnabled(true);
            confirmButton.setBackgroundResource(R.drawable.shape_red_blue_grad_180_radius_22);
        }

        void showReviewState() {
            statusMsgText.setText("");
            statusText.setText(R.string.anchor_video_under_review);
            statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.under_review_video, 0, 0, 0);
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundResource(R.drawable.shape_aa_radius_22);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 258: result of the video recorder
        if (resultCode == Activity.RESULT_OK && requestCode == 258) {
            // The recorder returns its file path under this key. An empty result is ignored, and
            // the previous recording and cover stay as they were.
            String videoPath = data.getStringExtra("result_intent_data");
            if (!TextUtils.isEmpty(videoPath)) {
                videoFile = new FileBean(videoPath, "video", "user_shooting");
                // Cleared so that a failed upload of the new recording does not fall back to an
                // earlier submitted path.
                this.videoPath = "";
                videoHeader.showVideo(videoFile.getPath());
            }
        }
    }

    /**
     * Confirm's handler makes sure videoFile is set before this runs. The same loading dialog
     * stays up through the upload and the submit, and the upload is tagged with the current user's
     * uuid.
     */
    private void uploadVideo() {
        final MessageDialog msgDialog = DialogFactory.showLoadingDialog(this);
        final OssUploadTask ossUploadTask = new OssUploadTask(getSelf(), videoFile.getFilePath(this));
        ossUploadTask.setUuid(UserStore.getInstance().getUuid());
        ossUploadTask.setListener(new OssUploadListener() {
            @Override
            public void onProgress(long currentSize, long totalSize) {
                base.util.log.Logger2.a("oss upload progress all:" + currentSize + "-->" + totalSize);
            }

            @Override
            public void onSuccess(LinkedList<String> resultList) {
                // The first entry of the result list is taken as the uploaded file's remote path.
                submitVideo(msgDialog, resultList.get(0));
            }

            @Override
            public void onFailure() {
                // fall back to the last uploaded path, if any
                if (!TextUtils.isEmpty(videoPath)) {
                    submitVideo(msgDialog, videoPath);
                } else {
                    // With no earlier path to fall back on, the dialog is dismissed and nothing is
                    // submitted.
                    msgDialog.dismiss();
                }
            }
        });
        ossUploadTask.start();
    }

    private void submitVideo(MessageDialog msgDialog, String videoPath) {
        // Stored before the request, so a later upload failure can resubmit this path. The dialog
        // is passed on to BaseObserver, and success shows a toast and closes the screen.
        this.videoPath = videoPath;
        ApiClient.getInstance().getApiService().applyStudio("2", videoPath).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<Object>(this, msgDialog) {
            @Override
            public void onSuccess(Object object) {
                ToastUtils.show(getSelf(), R.string.api_success);
                finish();
            }
        });
    }

}
