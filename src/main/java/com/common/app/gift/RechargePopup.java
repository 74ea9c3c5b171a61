/*
 * Bottom sheet listing payment methods from a list of Pay items in a RecyclerView with dividers.
 * The static show builds the popup, fills the adapter and shows it; setPays depends on the adapter
 * created in initContentView. Tapping a row with key "google" calls OnChooseGooglePayListener. Any
 * other row opens WebViewActivity with that item's name and url. Every row tap closes the popup
 * afterwards.
 */
package com.common.app.gift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.common.activity.WebViewActivity;
import com.common.app.common.base.BasePopupWindow;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.network.response.Pay;
import com.mobi.ensugar.R;

import java.util.List;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import androidx.core.content.ContextCompat;

public class RechargePopup extends BasePopupWindow {

    public interface OnChooseGooglePayListener {
        void onChooseGooglePay();
    }

    /**
     * Binds the pays and listener before showAt, so the list is filled when the sheet appears.
     */
    public static void show(final View optionView, List<Pay> pays,
                            OnChooseGooglePayListener listener) {
        RechargePopup rp = new RechargePopup(optionView.getContext());
        rp.setPays(pays);
        rp.setOnChooseGooglePayListener(listener);
        rp.showAt(optionView);
    }

    private PayAdapter adapter;
    private RechargeViewHolder holder;
    private OnChooseGooglePayListener googlePayListener;

    private RechargePopup(Context context) {
        super(context);
    }

    /**
     * Replaces the whole list; it needs the adapter that initContentView creates.
     */
    private void setPays(List<Pay> pays) {
        adapter.clear();
        adapter.addAll(pays);
    }

    private void setOnChooseGooglePayListener(OnChooseGooglePayListener listener) {
        this.googlePayListener = listener;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pop_recharge, null);
    }

    @Override
    protected void initContentView(View view) {
        // The view holder sets up the layout manager and divider, so the adapter is attached only
        // after it.
        holder = new RechargeViewHolder(view);
        holder.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        adapter = new PayAdapter(context);
        holder.recyclerView.setAdapter(adapter);
    }

    private class RechargeViewHolder extends BaseViewHolder {

        private TextView cancelView;
        private RecyclerView recyclerView;

        RechargeViewHolder(View view) {
            super(view);
            cancelView = (TextView) findViewById(R.id.tv_cancel);
            recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            // The list uses a vertical LinearLayoutManager with a 2-unit divider in color_EEEEEE.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext2()));
            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(
                    getContext2(), R.color.color_EEEEEE), 2));
        }
    }

    private class PayAdapter extends RecyclerArrayAdapter<Pay> {

        PayAdapter(Context context) {
            super(context);
        }

        @Override
        public com.jude.easyrecyclerview.adapter.BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChoosePayViewHolder(parent);
        }

        private class ChoosePayViewHolder extends com.jude.easyrecyclerview.adapter.BaseViewHolder<Pay> {

            private TextView nameView;
            private ImageView iconView;
            private TextView subView;

            ChoosePayViewHolder(ViewGroup itemView) {
                super(itemView, R.layout.item_choose);

                nameView = (TextView) $(R.id.tv_choose_name);
                iconView = (ImageView) $(R.id.iv_icon);
                subView = (TextView) $(R.id.tv_sub);
            }

            @Override
            public void setData(final Pay pay) {
                super.setData(pay);

                // Loads the method's icon with the default image options.
                ImageLoader.getInstance().loadImageWithContext(getContext(), pay.ico,
                        iconView, ImageOptions.defaultOptions());
                nameView.setText(pay.name);
                subView.setText(pay.sub);
                // An empty sub text hides its line instead of leaving a blank gap.
                subView.setVisibility(TextUtils.isEmpty(pay.sub) ? View.GONE : View.VISIBLE);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //选择一种支付方式后
                        if (TextUtils.equals(pay.key, "google")) {
                            if (googlePayListener != null) {
                                googlePayListener.onChooseGooglePay();
                            }
                        } else {
                            ActivityNavigator.startActivity(getContext(), WebViewActivity.createIntent(getContext(),
                                    new WebViewActivity.WebData(pay.name, pay.url)));
                        }
                        // The popup closes after either branch, even when no Google listener is
                        // set.
                        RechargePopup.this.dismiss();
                    }
                });
            }
        }
    }

}
