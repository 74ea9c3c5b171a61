/*
 * Plays one album video full screen and, for the owner, lets it be deleted. onCreate reads the
 * owner id, builds the holder, readies the player and hands it the album url. onPause, onResume
 * and onDestroy pass the activity lifecycle on to the player. The holder shows the delete button
 * only when the owner id is the current user's, and a confirmed delete calls the API, posts an
 * "album_video_delete" event with the album as JSON and goes back.
 */
package com.common.app.ui.home.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.common.base.ActivityHolder;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.CommonDialog;
import com.common.app.common.widget.MessageDialog;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.GsonProvider;
import com.common.app.helper.StatusBarHelper;
import com.common.app.event.EventMessage;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Album;
import com.common.app.svideo.AliVideoPlayer;
import com.mobi.ensugar.R;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import base.util.log.Logger2;

public class VideoPlayActivity extends BaseActivity {

    private VideoPlayHolder holder;
    private String userId;
    private Album album;


    /**
     * The album goes under "intent_data_key" and the owner id under "intent_data_key_two",
     * matching the keys onCreate reads.
     */
    public static Intent newIntent(Context context,Album album,String userId) {
        Intent intent = new Intent(context, VideoPlayActivity.class)
                .putExtra("intent_data_key",album)
                .putExtra("intent_data_key_two",userId);

        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyStatusBar(this);
        setContentView(R.layout.activity_video_album_paly);
        // userId must be set before the holder is built, because the holder's constructor calls
        // bindDeleteButton, which reads it.
        userId = getIntent().getStringExtra("intent_data_key_two");
        holder = new VideoPlayHolder(this);
        holder.videoPlayer.addSurfaceCallback();
        Logger2.log("play uid:"+userId);
        album = getIntent().getParcelableExtra("intent_data_key");
        holder.videoPlayer.setVideoUrl(album.url);
    }

    /**
     * The player is released when the activity is destroyed, and onPause and onResume below pause
     * and resume it along with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        holder.videoPlayer.destroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
        holder.videoPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        holder.videoPlayer.resume();
    }

    /**
     * Looks up the player and delete button in the activity layout and sets the button up right
     * away.
     */
    private class VideoPlayHolder extends ActivityHolder {
        private AliVideoPlayer videoPlayer;
        private ImageView deleteButton;
        VideoPlayHolder(Activity activity) {
            super(activity);
            videoPlayer = (AliVideoPlayer)findViewById(R.id.videoPlayer);
            deleteButton = (ImageView) findViewById(R.id.iv_delete);
            bindDeleteButton();
        }
        void bindDeleteButton(){
            // Non-owners never see the button. For the owner, a tap opens a confirmation dialog,
            // and only its confirm listener calls deleteVideo.
            if (UserStore.getInstance().isCurrentUser(userId)) {
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new CommonDialog.CommonDialogBuilder(view.getContext())
                                .setMessage(getString(R.string.confirm_delete_video))
                                .setConfirmListener(new CommonDialog.CommonDialogListener() {
                                    @Override
                                    public void onClick(CommonDialog dialog, View view) {
                                        deleteVideo(album);
                                    }
                                }).create().show();
                    }
                });
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        }
    }
    /**
     * The loading dialog is passed to BaseObserver. On success the album is serialized with the
     * shared Gson and posted on the default EventBus as "album_video_delete" so other screens can
     * react, and then the activity backs out.
     */
    private void deleteVideo(final Album album) {
        MessageDialog loadingDialog = DialogFactory.showLoadingDialog(getSelf());
        ApiClient.getInstance().getApiService().deleteAlbum(album.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(getSelf(), loadingDialog) {
                    @Override
                    public void onSuccess(Object o) {
                        EventBus.getDefault().post(new EventMessage("album_video_delete", GsonProvider.getGson().toJson(album)));
                        if (VideoPlayActivity.this.getSelf()!=null)
                            VideoPlayActivity.this.getSelf().onBackPressed();
                    }
                });
    }
}
