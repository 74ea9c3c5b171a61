/*
 * Shows a picker of payment methods for one rose package. setData marks the first method selected,
 * fills the list, and shows the package's rose count and price. show makes the view visible and
 * slides the inner panel in from the bottom. The adapter keeps the one selected row holder, and
 * the pay button reads it. A "google" key hides the picker and fires GooglePayListener, while any
 * other key opens that method's url in WebViewActivity.
 */
package com.common.app.widget.pay;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.common.activity.WebViewActivity;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.network.response.Pay;
import com.common.app.network.response.Rose;
import com.mobi.ensugar.R;

import java.util.List;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import androidx.core.content.ContextCompat;

public class PayTypeView extends FrameLayout {

    private View payView;

    private RecyclerView recyclerView;

    private PayTypeAdapter adapter;

    private TextView roseText;

    private TextView priceText;

    private TextView payButton;

    /**
     * Optional; called only when the pay button is pressed with the "google" method selected.
     */
    private GooglePayListener googlePayListener;

    public PayTypeView(Context context) {
        this(context, null);
    }

    public PayTypeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_pay_type, this, false);
        addView(view);

        payView = view.findViewById(R.id.ll_pay_view);

        roseText = (TextView) view.findViewById(R.id.tv_rose);
        priceText = (TextView) view.findViewById(R.id.tv_price);
        payButton = (TextView) view.findViewById(R.id.tv_pay);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_pay);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerDecoration(
                ContextCompat.getColor(getContext(), R.color.color_EEEEEE),
                1));
        adapter = new PayTypeAdapter(getContext());
        recyclerView.setAdapter(adapter);

        payButton.setOnClickListener(v -> {
            Pay selectedPay = adapter.getSelectedPay();
            // With no selected holder, as with an empty list, the button does nothing.
            if (selectedPay != null) {
                if (TextUtils.equals(selectedPay.key, "google")) {
                    // The picker hides before the Google callback. For a web payment it stays
                    // visible, so it is still open when the user comes back.
                    hide();
                    if (googlePayListener != null) {
                        googlePayListener.onGooglePay();
                    }
                } else {
                    ActivityNavigator.startActivity(getContext(),
                            WebViewActivity.createIntent(getContext(), new WebViewActivity.WebData(selectedPay.name, selectedPay.url)));
                }
            }
        });

        // A tap outside the inner panel hides the picker without animation.
        setOnClickListener(v -> hide());

        hide();
    }

    /**
     * Sets isSelect on the caller's own Pay objects, so the passed list sees the change; the list
     * must not be null.
     */
    private void setDefaultSelect(List<Pay> pays) {
        if (!pays.isEmpty()) {
            pays.get(0).isSelect = true;
        }
        adapter.clear();
        adapter.addAll(pays);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Returns whether it closed the picker, so a back press handler knows whether the press was
     * consumed.
     */
    public boolean hideIfShowing() {
        if (isShowing()) {
            hide();
            return true;
        }
        return false;
    }

    public void setData(List<Pay> pays, Rose rose) {
        setDefaultSelect(pays);
        roseText.setText(rose.rose);
        // The price is formatted as in the package list, for example "4.99" becomes "$4.99".
        priceText.setText(String.format("%s%s", "$", rose.price));
    }

    public void show() {
        setVisibility(VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.view_in_from_bottom);
        // The animation is applied to the inner panel only, so the background shows at once while
        // the panel slides in.
        payView.setAnimation(animation);
    }

    public void setOnGooglePayListener(GooglePayListener googlePayListener) {
        this.googlePayListener = googlePayListener;
    }


    private class PayTypeAdapter extends RecyclerArrayAdapter<Pay> {

        /**
         * Selection is tracked by holder, not position. getSelectedPay returns whatever Pay that
         * holder currently holds.
         */
        private PayTypeViewHolder selectedHolder;

        PayTypeAdapter(Context context) {
            super(context);
        }

        Pay getSelectedPay() {
            return selectedHolder != null ? selectedHolder.pay : null;
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new PayTypeViewHolder(parent);
        }

        private class PayTypeViewHolder extends BaseViewHolder<Pay> {

            private AppCompatCheckedTextView nameView;

            private ImageView iconView;

            private TextView subView;

            private Pay pay;

            PayTypeViewHolder(ViewGroup parent) {
                super(parent, R.layout.item_pay_type);

                nameView = (AppCompatCheckedTextView) $(R.id.tv_pay_type);
                iconView = (ImageView) $(R.id.iv_icon);
                subView = (TextView) $(R.id.tv_sub);
            }

            @Override
            public void setData(Pay data) {
                super.setData(data);
                pay = data;

                ImageLoader.getInstance().loadImageWithContext(getContext(), data.ico, iconView, ImageOptions.defaultOptions());
                subView.setText(data.sub);
                subView.setVisibility(TextUtils.isEmpty(data.sub) ? GONE : VISIBLE);

                nameView.setText(data.name);
                // The checked state is taken from isSelect on each bind. A selected item claims
                // selectedHolder, so after the first layout the first method's row is the
                // selection.
                nameView.setChecked(data.isSelect);
                if (nameView.isChecked()) {
                    selectedHolder = this;
                }

                // Tapping an unchecked row clears the old holder's check and its Pay flag, then
                // marks this row. Tapping the checked row does nothing, so a selection can be
                // moved but never cleared.
                itemView.setOnClickListener(v -> {
                    if (!nameView.isChecked()) {
                        if (selectedHolder != null) {
                            selectedHolder.nameView.setChecked(false);
                            selectedHolder.pay.isSelect = false;
                        }
                        selectedHolder = this;
                        nameView.setChecked(true);
                        pay.isSelect = true;
                    }
                });
            }
        }
    }


    public interface GooglePayListener {
        void onGooglePay();
    }
}
