/*
 * A deprecated seat cell that inflates avatar, rank, voice and name views and, when tapped, opens
 * the anchor info dialog for its bound Anchor. A tap with no anchor bound does nothing. A rank
 * listener can be stored, but its interface declares no methods.
 */
package com.common.app.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.app.live.state.LiveRoomManager;
import com.common.app.network.response.Anchor;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;

@Deprecated
public class LiveUserView extends FrameLayout implements View.OnClickListener {
    private CircleImageView avatarView;
    private TextView rankView;
    private ImageView voiceView;
    private TextView nameView;
    private ImageView hostingIcon;
    private ImageView voiceAnimView;

    public LiveUserView(Context context) {
        super(context);
        initView();
    }

    public LiveUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_live_user, this, false);
        avatarView = contentView.findViewById(R.id.iv_face);
        rankView = contentView.findViewById(R.id.tv_user_rank);
        voiceView = contentView.findViewById(R.id.iv_user_voice);
        nameView = contentView.findViewById(R.id.tv_user_name);
        hostingIcon = contentView.findViewById(R.id.iv_hostin);
        voiceAnimView = contentView.findViewById(R.id.iv_voice_anim);
        // The listener sits on the inflated content rather than on this FrameLayout, so taps on
        // the content area reach onClick.
        contentView.setOnClickListener(this);
        addView(contentView);
    }

    private Anchor anchor;

    @Override
    public void onClick(View v) {
        // Nothing in this class assigns anchor, so taps stay ignored while it is null.
        if (anchor == null) {
            return;
        }
        LiveRoomManager.showAnchorInfoDialog(getContext(), anchor);
    }

    private RankInitListener rankInitListener;

    /**
     * Only stores the listener; nothing here calls it.
     */
    public void setRankInitListener(RankInitListener rankInitListener) {
        this.rankInitListener = rankInitListener;
    }
}
