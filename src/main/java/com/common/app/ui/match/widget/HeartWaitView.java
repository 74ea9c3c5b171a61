/*
 * Shows a waiting screen after a match: the anchor's photo blurred behind anchor and current-user
 * avatars, with call, chat and continue actions forwarded to a WaitListener. The call and chat
 * callbacks receive the tapped view, while continue takes no argument. Unlike the call screen, it
 * has no show or hide logic and plays no sound.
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

import com.common.app.account2.UserStore;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.network.response.MAnchor;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class HeartWaitView extends FrameLayout {
    private ImageView blurImage;
    private CircleImageView anchorFace;
    private CircleImageView userFace;
    private View callButton;
    private View chatButton;
    private TextView continueText;
    /**
     * Null until setOnHeartWaitListener is called; each click handler checks for null, so taps
     * before then are ignored.
     */
    private WaitListener listener;

    public HeartWaitView(@NonNull Context context) {
        this(context, null);
    }

    public HeartWaitView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeartWaitView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with attachToRoot false and then calling addView makes the layout root this
        // FrameLayout's only child.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_match_heart_wait, this, false);
        addView(view);
        blurImage = view.findViewById(R.id.iv_blur_image);
        anchorFace = view.findViewById(R.id.iv_anchor_face);
        userFace = view.findViewById(R.id.iv_user_face);
        callButton = view.findViewById(R.id.bt_call);
        chatButton = view.findViewById(R.id.bt_chat);
        continueText = view.findViewById(R.id.tv_continue);

        continueText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContinue();
                }
            }
        });

        callButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The tapped button is passed on, so the listener can use it, for example as
                    // an anchor for a popup.
                    listener.onCall(v);
                }
            }
        });

        chatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChat(v);
                }
            }
        });
    }

    /**
     * data must not be null, since its photo field is read directly.
     */
    public void setData(MAnchor data) {
        ImageLoader.getInstance().loadImageWithContext(getContext(), data.photo, blurImage, ImageOptions.blurOptions(getContext()));
        ImageLoader.getInstance().loadImageWithContext(getContext(), data.photo, anchorFace, ImageOptions.avatarOptions());
        // The user avatar comes from the stored account photo, not from the argument.
        ImageLoader.getInstance().loadImageWithContext(getContext(), UserStore.getInstance().getPhoto(), userFace, ImageOptions.avatarOptions());
    }

    public void setOnHeartWaitListener(WaitListener listener) {
        this.listener = listener;
    }

    public interface WaitListener {
        void onCall(View v);

        void onChat(View v);

        void onContinue();
    }

}
