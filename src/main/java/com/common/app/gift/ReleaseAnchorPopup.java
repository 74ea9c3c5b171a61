/*
 * Menu for choosing what to publish, with live, party and dynamic entries. Live and party are
 * shown only when UserStore reports a live anchor; dynamic is always shown. The static show is the
 * only way to build it, and each tap calls the matching listener method and then closes the menu.
 */
package com.common.app.gift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.common.app.account2.UserStore;
import com.common.app.common.base.BasePopupWindow;
import com.common.app.common.base.BaseViewHolder;
import com.mobi.ensugar.R;

public class ReleaseAnchorPopup extends BasePopupWindow {

    public interface OnReleaseClickListener {
        void onReleaseLive();
        void onReleaseDynamic();
        void onReleaseParty();
    }

    /**
     * Creates the popup from the anchor view's context, sets the listener and shows it.
     */
    public static void show(final View optionView, OnReleaseClickListener listener) {
        ReleaseAnchorPopup rap = new ReleaseAnchorPopup(optionView.getContext());
        rap.setOnReleaseClickListener(listener);
        rap.showAt(optionView);
    }

    private ReleaseViewHolder holder;
    private OnReleaseClickListener releaseListener;

    private ReleaseAnchorPopup(Context context) {
        super(context);
    }

    private void setOnReleaseClickListener(OnReleaseClickListener listener) {
        this.releaseListener = listener;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pop_release_anchor_info, null);
    }

    @Override
    protected void initContentView(View view) {
        holder = new ReleaseViewHolder(view);

        // Each option calls its callback if a listener is set, then dismisses.
        holder.liveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (releaseListener != null) {
                    releaseListener.onReleaseLive();
                }
                dismiss();
            }
        });
        holder.partyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (releaseListener != null) {
                    releaseListener.onReleaseParty();
                }
                dismiss();
            }
        });
        holder.dynamicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (releaseListener != null) {
                    releaseListener.onReleaseDynamic();
                }
                dismiss();
            }
        });
    }

    private class ReleaseViewHolder extends BaseViewHolder {

        private TextView liveView, partyView, dynamicView;

        ReleaseViewHolder(View view) {
            super(view);
            liveView = (TextView) findViewById(R.id.tv_release_live);
            partyView = (TextView) findViewById(R.id.tv_release_party);
            dynamicView = (TextView) findViewById(R.id.tv_release_dynamic);

            // Visibility is set once, when the holder is built, from the UserStore state at that
            // moment.
            refreshReleaseOptions();
        }

        /**
         * Live and party share the same test; the dynamic entry keeps its layout visibility.
         */
        void refreshReleaseOptions() {
            liveView.setVisibility(UserStore.getInstance()
                    .isLiveAnchor() ? View.VISIBLE : View.GONE);
            partyView.setVisibility(UserStore.getInstance()
                    .isLiveAnchor() ? View.VISIBLE : View.GONE);
        }

    }

}
