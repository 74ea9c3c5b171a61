/*
 * Shows an overlay listing rose purchase packages and routes a price tap to a payment path. show()
 * fetches PayData on an IO thread behind a loading dialog. On the main thread it fills the list
 * and fades the view in. A price tap either goes straight to the PayListener, opens a web page, or
 * opens the nested PayTypeView, depending on how many pay methods the data lists. onBackPressed
 * closes that picker first, then this view.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.common.activity.WebViewActivity;
import com.common.app.common.widget.MessageDialog;
import com.common.app.account.ApiClient;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.DisplayUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Pay;
import com.common.app.network.response.PayData;
import com.common.app.network.response.Rose;
import com.mobi.ensugar.R;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import androidx.core.content.ContextCompat;

public class PayRoseView extends FrameLayout {

    private RecyclerView recyclerView;

    private RoseAdapter roseAdapter;

    /**
     * Holds the most recent successful load; the price tap handler reads its pay method list.
     */
    private PayData payData;

    /**
     * A picker nested in this view's layout; onBackPressed closes it before closing this view.
     */
    private PayTypeView payTypeView;

    private ImageView closeButton;

    private View contentView;

    private HideListener hideListener;

    private PayListener payListener;

    public PayRoseView(Context context) {
        this(context, null);
    }

    public PayRoseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayRoseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void hideWithAnimation() {
        // The view is set GONE before the fade-out is attached, and the HideListener is notified
        // after both.
        hide();
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.view_out_from_alpha);
        setAnimation(animation);
        if (hideListener != null) {
            hideListener.onHide();
        }
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_pay_rose, this, false);
        addView(view);

        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // A transparent 12dp divider works as vertical spacing between package rows.
        DividerDecoration divider = new DividerDecoration(
                ContextCompat.getColor(getContext(), R.color.transparent),
                (int)DisplayUtils.dpToPx(getContext(), 12.0F));
        recyclerView.addItemDecoration(divider);

        roseAdapter = new RoseAdapter(getContext());
        recyclerView.setAdapter(roseAdapter);

        contentView = view.findViewById(R.id.rl_view);

        payTypeView = (PayTypeView) view.findViewById(R.id.payTypeView);

        closeButton.setOnClickListener(v -> {
            hideWithAnimation();
        });
        // A tap on the area outside the content hides the view without the fade-out and without
        // notifying HideListener, unlike the close button.
        setOnClickListener(v -> {
            hide();
        });
        // Swallows taps so they don't reach the outer view's hide handler
        contentView.setOnClickListener(v -> {

        });

        // The view starts hidden; it becomes visible only after a successful load.
        hide();
    }

    private void loadPayData() {
        MessageDialog dialog = DialogFactory.showLoadingDialog(getContext());
        ApiClient.getInstance().getApiService().getGoldPayData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<PayData>(getContext(), dialog) {
                    @Override
                    public void onSuccess(PayData data) {
                        showData(data);
                    }
                });
    }

    private void showData(PayData data) {
        this.payData = data;
        // The list is cleared before adding, so repeated show calls replace the rows instead of
        // appending to them.
        roseAdapter.clear();
        roseAdapter.addAll(data.roses);
        showWithAnimation();
    }

    private void showWithAnimation() {
        setVisibility(VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.view_in_from_alpha);
        setAnimation(animation);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Returns true when the back press was consumed: first by closing an open picker, then by
     * hiding this view with the fade-out.
     */
    public boolean onBackPressed(){
        if (payTypeView.hideIfShowing()) {
            return true;
        }
        if (isShowing()) {
            hideWithAnimation();
            return true;
        }
        return false;
    }

    /**
     * Each call starts a new network request, and the view appears only when that request
     * succeeds.
     */
    public void show() {
        loadPayData();
    }

    public void setOnHideViewListener(HideListener hideListener) {
        this.hideListener = hideListener;
    }

    public void setOnPayListener(PayListener payListener) {
        this.payListener = payListener;
    }


    private class RoseAdapter extends RecyclerArrayAdapter<Rose> {

        RoseAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new RoseViewHolder(parent);
        }
    }

    private class RoseViewHolder extends BaseViewHolder<Rose> {

        private TextView roseText, giveText, priceText;

        RoseViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_pay_rose);
            roseText = (TextView) $(R.id.tv_rose);
            giveText = (TextView) $(R.id.tv_give);
            priceText = (TextView) $(R.id.tv_price);
        }

        @Override
        public void setData(Rose item) {
            super.setData(item);
            roseText.setText(item.rose);
            // A price of "4.99" shows as "$4.99"; the bonus shows as "+" followed by vip and is
            // hidden when vip is empty.
            priceText.setText(String.format("%s%s", "$", item.price));
            giveText.setText(String.format("+%s", item.vip));
            giveText.setVisibility(TextUtils.isEmpty(item.vip) ? GONE : VISIBLE);

            priceText.setOnClickListener(v -> {
                try {
                    // With no pay methods, the tap goes straight to PayListener. With exactly one
                    // method, a "google" key goes to PayListener and any other key opens that
                    // method's url in a web page. With two or more, the picker opens.
                    if (payData.pays.isEmpty()) {
                        if (payListener != null) {
                            payListener.onPay(item);
                        }
                    } else if (payData.pays.size() == 1) {
                        Pay pay = payData.pays.get(0);
                        if (TextUtils.equals("google", pay.key)) {
                            if (payListener != null) {
                                payListener.onPay(item);
                            }
                        } else {
                            ActivityNavigator.startActivity(getContext(), WebViewActivity.createIntent(getContext(),
                                    new WebViewActivity.WebData(pay.name, pay.url)));
                        }
                    } else {
                        payTypeView.setData(payData.pays, item);
                        // The callback is replaced on every tap, so the picker's Google path pays
                        // for the rose tapped most recently.
                        payTypeView.setOnGooglePayListener(() -> {
                            if (payListener != null) {
                                payListener.onPay(item);
                            }
                        });
                        payTypeView.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    public interface HideListener {
        void onHide();
    }

    public interface PayListener {
        void onPay(Rose rose);
    }


}
