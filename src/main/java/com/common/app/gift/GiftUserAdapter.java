/*
 * Adapter listing Anchor rows, each drawn by a GiftUserView, where a tap toggles that row's
 * selection. The flag is kept on the Anchor object itself, so selection survives rebinding, and
 * any number of rows can be selected at once.
 */
package com.common.app.gift;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.common.app.network.response.Anchor;
import com.common.app.widget.live.GiftUserView;
import com.mobi.ensugar.R;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class GiftUserAdapter extends RecyclerArrayAdapter<Anchor> {

    /**
     * Called after each toggle, so the receiver sees the new isSelected value.
     */
    public interface OnSelectListener {
        void onSelect(Anchor user);
    }

    private OnSelectListener selectListener;

    public GiftUserAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new GiftUserViewHolder(parent);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    private class GiftUserViewHolder extends BaseViewHolder<Anchor> {

        private GiftUserView giftUserView;

        /**
         * Inflates item_gift_user and looks up the GiftUserView inside it.
         */
        GiftUserViewHolder(ViewGroup itemView) {
            super(itemView, R.layout.item_gift_user);
            giftUserView = (GiftUserView) $(R.id.gift_user_view);
        }

        @Override
        public void setData(final Anchor anchor) {
            super.setData(anchor);
            giftUserView.setData(anchor);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag on the model rather than in the view. Nothing clears other
                    // rows, so several can stay selected.
                    anchor.isSelected = !anchor.isSelected;
                    giftUserView.setSelectedState(anchor.isSelected);
                    if (selectListener != null) {
                        selectListener.onSelect(anchor);
                    }
                }
            });
        }

    }

}
