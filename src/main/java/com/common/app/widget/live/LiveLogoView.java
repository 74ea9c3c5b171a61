/*
 * A floating live-room badge, marked deprecated. Tapping it opens the live video screen again, and
 * its delete button ends the live room. Both paths hide the badge through hideLogo, which also
 * cancels any stored logo and ring animations in a posted runnable.
 */
package com.common.app.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.common.app.helper.ActivityNavigator;
import com.common.app.live.state.LiveRoomManager;
import com.common.app.ui.App;
import com.common.app.ui.live.party.LiveVideoActivity;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;

@Deprecated
public class LiveLogoView extends FrameLayout {
    private ImageView animView;
    private CircleImageView logoView;
    private ImageView deleteButton;

    public LiveLogoView(Context context) {
        this(context, null);
    }

    public LiveLogoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveLogoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_live_logo, this, false);
        animView = contentView.findViewById(R.id.iv_anim_view);
        logoView = contentView.findViewById(R.id.iv_logo);
        deleteButton = contentView.findViewById(R.id.iv_delete);
        addView(contentView);
        // The badge is hidden first, and destroyLive is posted so it runs after this click handler
        // returns.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLogo();
                App.getHelper().post(new Runnable() {
                    @Override
                    public void run() {
                        LiveRoomManager.destroyLive("live logo");
                    }
                });
            }
        });
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manager's enabled flag is cleared before the activity starts; the badge is
                // hidden after navigation begins.
                LiveRoomManager.enabled = false;
                ActivityNavigator.startActivity(getContext(), LiveVideoActivity.getLiveVideoIntent(getContext()));
                hideLogo();
            }
        });
    }

    private Animation logoAnimation;
    private Animation ringAnimation;

    public void hideLogo() {
        // Visibility changes at once, while the animation cleanup below is posted to run later.
        setVisibility(GONE);
        App.getHelper().post(new Runnable() {
            @Override
            public void run() {
                // Each animation is nulled after cancel, so later hideLogo calls skip it.
                if (logoAnimation != null) {
                    logoAnimation.cancel();
                    logoAnimation = null;
                }
                if (ringAnimation != null) {
                    ringAnimation.cancel();
                    ringAnimation = null;
                }
            }
        });
    }
}
