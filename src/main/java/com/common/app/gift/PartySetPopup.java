/*
 * Popup listing party-room seat applicants from pop_party_set, with one status button per row. How
 * each row is drawn and what its button does both depend on the static LiveRoomManager.linkActive.
 * setAnchors replaces the list through the adapter that initContentView creates, so it must run
 * after initContentView. Taps are passed to OnPartySetListener, and the popup closes before the
 * listener is called.
 */
package com.common.app.gift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.common.app.account2.UserStore;
import com.common.app.common.base.BasePopupWindow;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.ToastUtils;
import com.common.app.network.response.Anchor;
import com.common.app.live.state.LiveRoomManager;
import com.common.app.widget.UserInfoView;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * Seat list for a party room. Each row has one status button, and its meaning depends on
 * LiveRoomManager.linkActive.
 */
public class PartySetPopup extends BasePopupWindow {

    public interface OnPartySetListener {
        /**
         * Fired only while linkActive is true and a seat is free.
         */
        void onApplyRequested(Anchor anchor);
        /**
         * Fired when linkActive is false; the button is only visible on the current user's own row
         * then.
         */
        void onSeatAccepted(Anchor anchor);
    }

    private PartySetAdapter adapter;
    private EasyRecyclerView recyclerView;
    private OnPartySetListener partySetListener;

    public PartySetPopup(Context context) {
        super(context);
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pop_party_set, null);
    }

    @Override
    protected void initContentView(View view) {
        recyclerView = (EasyRecyclerView) view.findViewById(R.id.easyRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PartySetAdapter(context);
        // setAdapterWithProgress lets the EasyRecyclerView show its progress view until data
        // arrives.
        recyclerView.setAdapterWithProgress(adapter);
    }

    /**
     * Clears the list before adding, so each call replaces the rows. It needs the adapter from
     * initContentView.
     */
    public void setAnchors(List<Anchor> data) {
        adapter.clear();
        adapter.addAll(data);
    }

    public void setOnPartySetListener(OnPartySetListener listener) {
        this.partySetListener = listener;
    }

    private class PartySetAdapter extends RecyclerArrayAdapter<Anchor> {

        PartySetAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new PartySetViewHolder(parent);
        }

        private class PartySetViewHolder extends BaseViewHolder<Anchor> {

            private CircleImageView avatarView;
            private UserInfoView userInfoView;
            private TextView statusView;

            PartySetViewHolder(ViewGroup itemView) {
                super(itemView, R.layout.item_party_set_apply);

                avatarView = (CircleImageView) $(R.id.iv_face);
                userInfoView = (UserInfoView) $(R.id.user_info_view);
                statusView = (TextView) $(R.id.tv_status);
            }

            @Override
            public void setData(final Anchor anchor) {
                super.setData(anchor);
                // Loads the avatar with the popup's context and the avatar image options.
                ImageLoader.getInstance().loadImageWithContext(PartySetPopup.this.context, anchor.photo,
                        avatarView, ImageOptions.avatarOptions());
                userInfoView.setNickname(anchor.nickname);
                userInfoView.setNicknameMaxWidth(200);
                userInfoView.setUserLv(anchor.user_level);

                // linkActive is read here when the row is bound, and again on click. If it changes
                // in between, the label shows the bind-time state while the click follows the
                // click-time state.
                if (LiveRoomManager.linkActive) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(R.string.party_agree);
                    statusView.setBackgroundResource(R.drawable.shape_purple_ef_97_grad_radius13);
                } else {
                    // Without an active link, only the logged-in user's own row gets a visible
                    // cancel button; every other row hides its button.
                    if (UserStore.getInstance().isCurrentUser(anchor.ltid)) {
                        statusView.setVisibility(View.VISIBLE);
                        statusView.setBackgroundResource(R.drawable.shape_ca_radius_13);
                        statusView.setText(R.string.cancel);
                    } else {
                        statusView.setVisibility(View.GONE);
                    }
                }
                statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (LiveRoomManager.linkActive) {
                            // With no free seat, the popup stays open and shows a toast instead of
                            // calling the listener.
                            if (LiveRoomManager.hasFreeSeats()) {
                                PartySetPopup.this.dismiss();
                                if (partySetListener != null) {
                                    partySetListener.onApplyRequested(anchor);
                                }
                            } else {
                                ToastUtils.show(PartySetPopup.this.context,
                                        PartySetPopup.this.context.getString(R.string.party_apply_set_msg));
                            }
                        } else {
                            // Dismisses before the callback, as the apply branch does.
                            PartySetPopup.this.dismiss();
                            if (partySetListener != null) {
                                partySetListener.onSeatAccepted(anchor);
                            }
                        }
                    }
                });
            }
        }

    }

}
