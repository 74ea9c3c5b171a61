/*
 * Shows the party room host's avatar, name and mic icon, filled from an Anchor by setAnchor and
 * cleared by reset. The holder is created only in the initHolder override, so setMicState, reset
 * and setAnchor all depend on that hook having run first. The mic icon's visibility and its image
 * are handled separately: reset hides it, setAnchor shows it, and setMicState only swaps the
 * drawable.
 */
package com.common.app.widget.online;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.widget.CFrameLayout;
import com.common.app.network.response.Anchor;
import com.common.app.ui.room.RoomState;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 派对房间主持人视图
 */

public class LiveHostView extends CFrameLayout {


    /**
     * Null until initHolder runs; every public method below dereferences it without a check.
     */
    private LiveHostHolder holder;

    private class LiveHostHolder extends BaseViewHolder {

        private CircleImageView avatarImage;

        private ImageView voiceIcon;

        private TextView nameText;

        LiveHostHolder(View view) {
            super(view);
            avatarImage = (CircleImageView) findView(R.id.iv_host_face);
            ImageView voiceAnim = (ImageView) findView(R.id.iv_host_voice_anim);
            voiceIcon = (ImageView) findView(R.id.iv_host_voice);
            nameText = (TextView) findView(R.id.tv_host_name);
        }
    }

    public LiveHostView(Context context) {
        super(context);
    }

    @Override
    protected void initHolder(View view) {
        holder = new LiveHostHolder(view);
    }

    public LiveHostView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Chooses the green drawable for an open mic and the red one otherwise; it leaves visibility
     * alone, so after reset the icon stays hidden even if this is called.
     */
    public void setMicState(boolean openMic) {
        holder.voiceIcon.setImageResource(openMic ? R.drawable.green_mike :  R.drawable.red_mike);
    }

    public LiveHostView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Besides restoring the default avatar and empty name, this clears the shared
     * RoomState.currentHost, so other code reading that field sees no host.
     */
    public void reset() {
        holder.avatarImage.setImageResource(R.drawable.v2_avatar);
        holder.nameText.setText(null);
        holder.voiceIcon.setVisibility(GONE);
        RoomState.currentHost = null;
    }

    /**
     * The anchor must be non-null, because its fields are read directly; unlike reset, this does
     * not touch RoomState.currentHost.
     */
    public void setAnchor(Anchor anchor) {
        ImageLoader.getInstance().loadImageWithContext(getContext(), anchor.photo, holder.avatarImage, ImageOptions.avatarOptions());
        holder.nameText.setText(anchor.nickname);
        holder.voiceIcon.setVisibility(VISIBLE);
        setMicState(anchor.isOpenMike());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_live_host;
    }
}
