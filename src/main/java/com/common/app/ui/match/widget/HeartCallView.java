/*
 * Shows an incoming-call screen for a matched anchor: the anchor's photo blurred as background,
 * anchor and current-user avatars, and receive, hang up and continue actions forwarded to one
 * CallListener. show and hide tie visibility to the shared CallAudioPlayer, starting the ringtone
 * on show and stopping it on hide.
 */
package com.common.app.ui.match.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.common.app.call.CallAudioPlayer;
import com.common.app.account2.UserStore;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.network.response.MAnchor;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class HeartCallView extends FrameLayout {
    private ImageView blurImage;
    private CircleImageView anchorFace;
    private CircleImageView userFace;
    private ImageView hangUpButton;
    private ImageView receiveButton;
    private TextView continueText;
    /**
     * Null until setOnHeartCallListener is called; each click handler checks for null, so taps
     * before then are dropped.
     */
    private CallListener listener;

    public HeartCallView(@NonNull Context context) {
        this(context, null);
    }

    public HeartCallView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeartCallView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with attachToRoot false and then calling addView makes the layout root this
        // FrameLayout's only child.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_match_heart_call, this, false);
        addView(view);
        blurImage = view.findViewById(R.id.iv_blur_image);
        anchorFace = view.findViewById(R.id.iv_anchor_face);
        userFace = view.findViewById(R.id.iv_user_face);
        hangUpButton = view.findViewById(R.id.iv_hang_up);
        receiveButton = view.findViewById(R.id.iv_receive);
        continueText = view.findViewById(R.id.tv_continue);

        continueText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContinue();
                }

            }
        });

        hangUpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHangUp();
                }
            }
        });

        receiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReceive();
                }
            }
        });
    }


    public boolean isShowing(){
        return getVisibility() == VISIBLE;
    }

    /**
     * The return value tells the caller whether a visible screen was hidden. When the view is
     * already hidden nothing happens, and CallAudioPlayer.stop is not called.
     */
    public boolean hideIfShown(){
        if(isShowing()){
            hide();
            return true;
        }
        return false;
    }

    /**
     * Visibility and audio change together, so a hidden call screen does not keep ringing.
     */
    public void hide(){
        setVisibility(GONE);
        CallAudioPlayer.getInstance().stop();
    }

    public void show(){
        setVisibility(VISIBLE);
        // The ringtone starts each time show is called, even when the view is already visible.
        CallAudioPlayer.getInstance().playRingtone(getContext());
    }

    /**
     * data must not be null, since its photo field is read directly.
     */
    public void setData(MAnchor data) {
        // The same anchor photo is loaded twice, blurred for the background and as an avatar.
        ImageLoader.getInstance().loadImageWithContext(getContext(), data.photo, blurImage, ImageOptions.blurOptions(getContext()));
        ImageLoader.getInstance().loadImageWithContext(getContext(), data.photo, anchorFace, ImageOptions.avatarOptions());
        // The user avatar comes from the stored account photo, not from the argument.
        ImageLoader.getInstance().loadImageWithContext(getContext(), UserStore.getInstance().getPhoto(), userFace, ImageOptions.avatarOptions());
    }

    public void setOnHeartCallListener(CallListener listener) {
        this.listener = listener;
    }

    public interface CallListener {
        void onReceive();

        void onHangUp();

        void onContinue();
    }

}
