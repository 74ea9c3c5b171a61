/*
 * One selectable user entry showing an avatar and either the user's name or the host label. The
 * selected state is kept in the checked state of the name view. setData fills the entry from an
 * Anchor, and applySelection marks selection either with a separate check icon or by swapping the
 * avatar image.
 */
package com.common.app.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.network.response.Anchor;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class GiftUserView extends FrameLayout {
    private CircleImageView avatarView;
    private AppCompatCheckedTextView nameView;
    private ImageView selectedIcon;

    public GiftUserView(Context context) {
        super(context);
        initView();
    }

    public GiftUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GiftUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_live_gift_user, this, false);
        avatarView = contentView.findViewById(R.id.iv_face);
        nameView = contentView.findViewById(R.id.tv_name);
        selectedIcon = contentView.findViewById(R.id.iv_selected);
        addView(contentView);
    }

    /**
     * Uses the icon variant, so the avatar image loaded by setData is left as it is.
     */
    public void setSelectedState(boolean selected) {
        applySelection(selected, false);
    }

    /**
     * Apply the selection state to this view.
     *
     * @param selected      Whether the view is currently selected
     * @param toggleAvatar  Set to {@code true} to show the state on the avatar image instead of the selection icon
     */
    public void applySelection(boolean selected, boolean toggleAvatar) {
        nameView.setChecked(selected);
        if (toggleAvatar) {
            // This replaces whatever image the avatar held, including a photo loaded by setData;
            // the photo only returns after another setData.
            avatarView.setImageResource(selected ? R.drawable.all_selected : R.drawable.not_selected);
        } else {
            selectedIcon.setVisibility(selected ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean isSelected() {
        return nameView.isChecked();
    }

    public void setData(Anchor anchor) {
        // When is_hostess is 1 the host string is shown instead of the nickname.
        nameView.setText(anchor.is_hostess == 1 ? getContext().getString(R.string.host) : anchor.nickname);
        ImageLoader.getInstance().loadImageWithContext(getContext(), anchor.photo, avatarView, ImageOptions.defaultOptions());
        // Restores the selection kept on the Anchor each time the view is bound.
        setSelectedState(anchor.isSelected);
    }
}
