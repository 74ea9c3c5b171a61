/*
 * Lets an anchor pick one call price from a list and send it to the server. onCreate reads the
 * MyInfo passed by createIntent, shows the user level and current video price in the toolbar
 * helper, and fills a RecyclerView with the anchor's price options. The view holders keep a single
 * selection through the activity fields selectedPrice and selectedHolder: setData seeds them from
 * an item's isSelected flag, and a click moves them to the tapped row. Confirm posts the selected
 * price and closes on success, while cancel closes without posting.
 */
package com.common.app.ui.wo.anchor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.MessageDialog;
import com.common.app.account.ApiClient;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.CallPrice;
import com.common.app.network.response.MyInfo;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.ToastUtils;
import com.common.app.widget.UserInfoView;
import com.mobi.ensugar.R;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class AnchorSetPriceActivity extends BaseActivity {

    /**
     * The extra key must match the one onCreate reads; starting the activity without it leaves
     * info null, and onCreate then fails in bindInfo.
     */
    public static Intent createIntent(Context context,MyInfo info){
        return new Intent(context,AnchorSetPriceActivity.class).putExtra("intent_data_key", info);
    }


    private PriceHeader priceHeader;
    private MyInfo info;
    /**
     * Selection shared by every holder: the chosen item and the holder that last showed it, so a
     * tap can clear the old checkmark. Both stay null until a preselected item is bound or a row
     * is tapped.
     */
    private PriceViewHolder selectedHolder;
    private CallPrice selectedPrice;
    private PriceAdapter priceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anchor_set_price);
        priceHeader = new PriceHeader(this);
        info = getIntent().getParcelableExtra("intent_data_key");
        priceHeader.bindInfo(info);
        priceAdapter = new PriceAdapter(this);
        priceHeader.recyclerView.setAdapter(priceAdapter);
        // If the list holds an item already flagged isSelected, binding its row makes it the
        // current selection, so confirm works without a tap.
        priceAdapter.addAll(info.getAnchor_price_list());
    }

    private class PriceHeader extends ActivityToolbarHelper {
        private RecyclerView recyclerView;
        private UserInfoView userInfoView;
        private TextView priceText;

        PriceHeader(Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(getString(R.string.anchor_set_price)));
            addStartAction(createColoredTextView(getString(R.string.cancel), R.color.color_AAAAAA), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            addEndAction(createColoredTextView(getString(R.string.confirm), R.color.color_ff3a61), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm does nothing until an item has been selected, either preselected in
                    // the data or tapped.
                    if (selectedPrice != null) {
                        setPrice(selectedPrice);
                    }
                }
            });
            userInfoView = (UserInfoView) findView(R.id.user_info_view);
            priceText = (TextView) findView(R.id.tv_price);
            recyclerView = (RecyclerView) findView(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        }

        void bindInfo(MyInfo info) {
            userInfoView.setUserLv(info.user_level);
            // The price is put into the localized template as text, for example a video_price of
            // 30 fills the placeholder with "30".
            priceText.setText(String.format(getString(R.string.set_price_now_price_s), String.valueOf(info.video_price)));
        }
    }

    private class PriceAdapter extends RecyclerArrayAdapter<CallPrice> {


        PriceAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new PriceViewHolder(parent);
        }
    }

    private class PriceViewHolder extends BaseViewHolder<CallPrice> {
        private TextView priceText;
        private TextView ruleText;
        private ImageView selectedIcon;
        private CallPrice price;

        PriceViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_set_price);
            priceText = (TextView) $(R.id.tv_price);
            ruleText = (TextView) $(R.id.tv_price_rule);
            selectedIcon = (ImageView) $(R.id.iv_selected);
        }

        /**
         * Gives the click listener below the outer instance, so it can write the activity's
         * selection fields.
         */
        final AnchorSetPriceActivity getActivity() {
            return AnchorSetPriceActivity.this;
        }

        void setSelected(boolean selected) {
            selectedIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setData(final CallPrice item) {
            super.setData(item);
            price = item;
            priceText.setText(String.format(getString(R.string.list_time_price_rose_s), String.valueOf(item.price)));
            // The rule line is shown only when limited is above zero, and its text is still filled
            // in while hidden.
            ruleText.setVisibility(item.limited > 0 ? View.VISIBLE : View.GONE);
            ruleText.setText(String.format(getString(R.string.set_price_rule_s), String.valueOf(item.limited)));
            setSelected(item.isSelected);
            // Recycling can later rebind the recorded holder to another item, which is why the
            // click handler redraws that holder from its current price rather than simply
            // unchecking it.
            if (item.isSelected) {
                selectedPrice = item;
                selectedHolder = this;
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected is ignored.
                    if (item.isSelected) {
                        return;
                    }
                    if (selectedPrice != null) {
                        selectedPrice.isSelected = false;
                    }
                    // The old item's flag is already false, so the old holder goes blank if it
                    // still shows that item and otherwise keeps the flag of whatever item it now
                    // shows.
                    if (selectedHolder != null && selectedHolder.price != null) {
                        selectedHolder.setSelected(selectedHolder.price.isSelected);
                    }
                    item.isSelected = true;
                    setSelected(true);
                    getActivity().selectedPrice = item;
                    getActivity().selectedHolder = PriceViewHolder.this;
                }
            });
        }
    }

    /**
     * The loading dialog is handed to BaseObserver. The request runs on the io scheduler and its
     * result arrives on the main thread, and only the success path here shows a toast and closes
     * the screen.
     */
    private void setPrice(CallPrice price) {
        MessageDialog msgDialog = DialogFactory.showLoadingDialog(this);
        ApiClient.getInstance().getApiService().setStudioPrice(price.price).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<Object>(getSelf(), msgDialog) {
            @Override
            public void onSuccess(Object object) {
                ToastUtils.show(getSelf(), R.string.api_set_price_success);
                finish();
            }

        });
    }
}
