/*
 * One video seat that shows the local camera preview with a beauty renderer, a remote user's
 * video, or an empty placeholder inviting an apply. startLocalVideo binds the current user, sets
 * client role 1, and connects the capture source and local renderer to the RTC engine.
 * setupRemoteVideo binds another user and attaches a renderer surface for their uid. resetSeat
 * returns the seat to the placeholder. The hang-up button takes the local user off the mike and
 * tells the room through an EventBus event and a room message. Room-wide state lives in
 * LiveRoomManager's static fields, which these methods read and write.
 */
package com.common.app.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.app.account2.UserStore;
import com.common.app.agora.RtcManager;
import com.common.app.video.source.VideoSource;
import com.faceunity.FURenderer;
import com.common.app.event.EventMessage;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.live.state.LiveRoomManager;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.RoomMessage;
import com.mobi.ensugar.R;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.mediaio.AgoraSurfaceView;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.video.VideoCanvas;

import org.greenrobot.eventbus.EventBus;

import base.util.log.Logger2;

public class LiveView extends FrameLayout {
    private TextView noLiveText;
    private FrameLayout localVideoContainer;
    private ImageView avatarView;
    private FrameLayout remoteVideoContainer;
    private View userViewContainer;
    private TextView anchorNameView;
    private ImageView voiceIcon;
    private TextView roseView;
    private View userInfoLayout;
    private ImageView voiceAnimView;
    private ImageView labelView;
    private ImageView hangUpButton;

    /**
     * A new renderer is built on each startLocalVideo and handed to
     * LiveRoomManager.obtainCaptureView.
     */
    private FURenderer beautyKit;
    /**
     * Non-null means the seat is occupied; hasAnchor, click handling and LiveVideoView's seat
     * choice all depend on this.
     */
    private Anchor anchor;
    private boolean isOwner;
    private int seatNumber;

    public LiveView(Context context) {
        super(context);
        initView();
    }

    public LiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void createBeautyKit() {
        // Tracks up to four faces; the other builder flags are used exactly as given here.
        beautyKit = new FURenderer.Builder(getContext())
                .maxFaces(4)
                .createEGLContext(false)
                .needReadBackImage(false)
                .inputTextureType(1).build();
    }

    private void updateAnchorInfo() {
        // With no anchor bound, the name and rose views keep their current contents.
        if (hasAnchor()) {
            Logger2.log("liveView anchor:" + anchor.toString());
            anchorNameView.setText(anchor.nickname);
            // The rose count is shown only for anchors with is_anchor 1.
            roseView.setVisibility(anchor.is_anchor == 1 ? View.VISIBLE : View.GONE);
        }
    }

    void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_live, this, false);
        noLiveText = contentView.findViewById(R.id.tv_no_live);
        localVideoContainer = contentView.findViewById(R.id.local_video_view_container);
        avatarView = contentView.findViewById(R.id.iv_face);
        remoteVideoContainer = contentView.findViewById(R.id.remote_video_view_container);
        userViewContainer = contentView.findViewById(R.id.fl_user_view);
        anchorNameView = contentView.findViewById(R.id.tv_anchor_name);
        voiceIcon = contentView.findViewById(R.id.iv_anchor_voice);
        roseView = contentView.findViewById(R.id.tv_rose);
        userInfoLayout = contentView.findViewById(R.id.ll_user_info);
        voiceAnimView = contentView.findViewById(R.id.iv_voice_anim);
        labelView = contentView.findViewById(R.id.iv_label);
        hangUpButton = contentView.findViewById(R.id.iv_hang_up);
        // LiveVideoView replaces this listener on seats 2 and 3, so it stays in effect only where
        // no replacement is set.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (anchor != null) {
                    LiveRoomManager.showAnchorInfoDialog(getContext(), anchor);
                }
            }
        });
        hangUpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The steps run in order: leave the mike, switch to role 2, drop the own uuid from
                // onMikeIds, clear anchorOnSeat, then reset the view. mySeat is copied into the
                // message before it is cleared, and createAnchor is the fallback when it is
                // already null.
                LiveRoomManager.leaveMike();
                LiveRoomManager.setClientRole(2);
                LiveRoomManager.onMikeIds.remove(UserStore.getInstance().getUuid());
                LiveRoomManager.anchorOnSeat = false;
                resetSeat();
                EventBus.getDefault().post(new EventMessage("live_anchor_out_seat"));
                RoomMessage message = new RoomMessage();
                message.type = 10;
                message.anchor = LiveRoomManager.mySeat == null ? Anchor.createAnchor() : LiveRoomManager.mySeat;
                LiveRoomManager.sendRoomMessage(message);
                LiveRoomManager.mySeat = null;
                LiveRoomManager.pauseCaptureEngine();
            }
        });
        addView(contentView);
    }

    public boolean hasAnchor() {
        return anchor != null;
    }

    public void resetSeat() {
        // Removing child views and refreshing the text are wrapped, so a failure there still lets
        // the visibility reset and the anchor clearing below run.
        try {
            localVideoContainer.removeAllViews();
            remoteVideoContainer.removeAllViews();
            updateApplyText();
        } catch (Exception e) {
            e.printStackTrace();
        }
        avatarView.setVisibility(GONE);
        localVideoContainer.setVisibility(GONE);
        remoteVideoContainer.setVisibility(GONE);
        noLiveText.setVisibility(VISIBLE);
        hangUpButton.setVisibility(GONE);
        userViewContainer.setVisibility(GONE);
        anchorNameView.setText(null);
        voiceIcon.setImageResource(R.drawable.small_red_mike);
        roseView.setVisibility(GONE);
        // With anchor cleared, hasAnchor is false, so getAvailableSeat can offer this seat again
        // and taps become apply requests.
        anchor = null;
    }

    public void startLocalVideo(Anchor anchor) {
        Logger2.log("onCapturerStarted() resetLocalView");
        this.anchor = anchor;
        createBeautyKit();
        avatarView.setVisibility(GONE);
        // Role 1 is set when broadcasting locally; the hang-up handler sets role 2 again.
        LiveRoomManager.setClientRole(1);
        noLiveText.setVisibility(GONE);
        localVideoContainer.setVisibility(VISIBLE);
        // The owner's seat never shows a hang-up button.
        hangUpButton.setVisibility(isOwner ? GONE : VISIBLE);
        userViewContainer.setVisibility(VISIBLE);
        remoteVideoContainer.setVisibility(GONE);
        RtcManager.setLocalVideoEnabled(true);
        // One source feeds both the engine's video input and, through its EGL context, the preview
        // surface.
        VideoSource localSource = LiveRoomManager.obtainCaptureView(getContext(), beautyKit);
        RtcManager.engine.setVideoSource(localSource);
        AgoraSurfaceView videoView = new AgoraSurfaceView(getContext());
        // The surface draws texture frames, so it is set up with the capture source's EGL context
        // and a TEXTURE_2D pixel format.
        videoView.init(localSource.getEglContext());
        videoView.setBufferType(MediaIO.BufferType.TEXTURE);
        videoView.setPixelFormat(MediaIO.PixelFormat.TEXTURE_2D);
        // As a SurfaceView it would otherwise be drawn behind the window; this puts the preview
        // above the window content.
        videoView.setZOrderOnTop(true);
        videoView.setZOrderMediaOverlay(true);
        // Clears any earlier preview so the container holds one surface.
        localVideoContainer.removeAllViews();
        localVideoContainer.addView(videoView);
        RtcManager.engine.setLocalVideoRenderer(videoView);
        RtcManager.engine.setupLocalVideo(new VideoCanvas(videoView, 1, Integer.parseInt(this.anchor.ltid)));
        // While this is true, LiveVideoView ignores seat apply taps; the hang-up handler sets it
        // back to false.
        LiveRoomManager.anchorOnSeat = true;
        updateAnchorInfo();
    }

    public Anchor getAnchor() {
        return anchor;
    }

    public int getSeatNumber() {
        return seatNumber;
    }

    public void startVoiceAnimation() {
        LiveRoomManager.startAnimation(voiceAnimView, R.anim.live_voice_anchor_anim);
    }

    public void setAnchorName(String anchorName) {
        anchorNameView.setText(anchorName);
    }

    public void setMicIcon(boolean onMike) {
        // Green means on the mike and red means off; resetSeat restores red.
        voiceIcon.setImageResource(onMike ? R.drawable.small_green_mike : R.drawable.small_red_mike);
    }

    public void setRoseCount(String value) {
        Logger2.log("update rose num:" + value);
        // Since value is a String, a null value is shown as the text null.
        roseView.setText(String.valueOf(value));
    }

    public void updateApplyText() {
        // An active link takes priority. Otherwise the text depends on hasSingleAudience: true
        // shows apply_applied, false shows apply_click_apply.
        if (LiveRoomManager.linkActive) {
            noLiveText.setText(R.string.party_wait_seat);
        } else {
            noLiveText.setText(LiveRoomManager.hasSingleAudience() ? R.string.apply_applied : R.string.apply_click_apply);
        }
    }

    public void setIsOwner(boolean isOwner) {
        this.isOwner = isOwner;
        // Only the owner seat shows the label, but every seat shows the user info layout.
        labelView.setVisibility(isOwner ? VISIBLE : GONE);
        userInfoLayout.setVisibility(VISIBLE);
    }

    public void setSeatNumber(int seatNumber) {
        this.seatNumber = seatNumber;
    }

    public void setupRemoteVideo(Anchor anchor) {
        Logger2.log("live setupRemoteVideo:" + anchor.nickname);
        // The surface is rebuilt only when the anchor differs by Anchor.equals, so repeat calls
        // for the same user keep the existing renderer. The avatar visibility below is updated on
        // every call.
        if (this.anchor == null || !this.anchor.equals(anchor)) {
            Logger2.log("live setupRemoteVideo  1111");
            this.anchor = anchor;
            updateAnchorInfo();
            localVideoContainer.setVisibility(GONE);
            noLiveText.setVisibility(GONE);
            remoteVideoContainer.setVisibility(VISIBLE);
            remoteVideoContainer.removeAllViews();
            SurfaceView surface = RtcEngine.CreateRendererView(getContext());
            remoteVideoContainer.addView(surface);
            // ltid is parsed as the remote uid; a non-numeric ltid throws NumberFormatException
            // here.
            RtcManager.engine.setupRemoteVideo(new VideoCanvas(surface, 1, Integer.parseInt(this.anchor.ltid)));
            userViewContainer.setVisibility(VISIBLE);
            ImageLoader.getInstance().loadImageWithContext(getContext(), anchor.photo, avatarView, ImageOptions.defaultOptions());
        }
        // When isShowVieo is false the loaded avatar is shown in place of the video.
        if (anchor.isShowVieo) {
            avatarView.setVisibility(GONE);
        } else {
            avatarView.setVisibility(View.VISIBLE);
        }
    }
}
