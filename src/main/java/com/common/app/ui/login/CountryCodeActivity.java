/*
 * Lets the user pick a country dialing code and returns the chosen CountryCode to the caller as
 * the activity result. The grouped list from getCountryCodes is flattened into a sectioned main
 * list of letter headers (type 1) followed by their country rows (type 2). A parallel side list
 * holds only the headers. Tapping a side key finds the same header object in the main list and
 * scrolls it to the top. A jump to a row below the visible range is finished later by the scroll
 * listener through the pendingScroll fields. Pull-to-refresh reloads and replaces both lists.
 */
package com.common.app.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.account.ApiClient;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.helper.ToastUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.CountryCode;
import com.common.app.network.response.CountryCodeData;
import com.common.app.network.response.CountryData;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class CountryCodeActivity extends BaseActivity {

    private CountryListView listView;
    private CountryAdapter countryAdapter;
    /**
     * Adapter for the side index list; it holds the same header objects that countryAdapter holds.
     */
    private KeyAdapter keyAdapter;
    private class CountryListView extends ActivityToolbarHelper {
        private RecyclerView keyRecyclerView;
        private EasyRecyclerView easyRecyclerView;
        CountryListView(Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(CountryCodeActivity.this.getString(R.string.choose_country)));
            easyRecyclerView = (EasyRecyclerView) findView(R.id.easyRecyclerView);
            keyRecyclerView = (RecyclerView) findView(R.id.recyclerView_key);
            easyRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
            keyRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        }

    }

    private class CountryAdapter extends RecyclerArrayAdapter<CountryCodeData> {
        CountryAdapter(Context context){
            super(context);
        }

        @Override
        public int getViewType(int position) {
            // The type is set when the rows are built in populateCountries: 1 for a letter header
            // and 2 for a country row.
            return ((CountryCodeData) getItem(position)).type;
        }
        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 gets a header holder; every other type is drawn as a country row.
            if(viewType == 1 ){
                return new LetterHolder(parent);
            }
            return new CityHolder(parent);
        }
    }

    private class CityHolder extends BaseViewHolder<CountryCodeData> {
        private TextView cityText;
        CityHolder(ViewGroup parent){
            super(parent,R.layout.item_city);
            cityText = (TextView) $(R.id.tv_city_name);
        }

        @Override
        public void setData(final CountryCodeData data) {
            super.setData(data);
            // A country "Chad" with code "235" shows as "Chad(235)", without the plus sign that
            // ForgetPasswordActivity adds.
            cityText.setText(String.format("%s(%s)",data.countryCode.country,data.countryCode.code));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns the CountryCode parcelable under "result_intent_data", the key
                    // ForgetPasswordActivity reads in onActivityResult.
                    Intent intent = new Intent().putExtra("result_intent_data",data.countryCode);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            });
        }
    }
    private class LetterHolder extends BaseViewHolder<CountryCodeData> {
        private TextView letterText;
        LetterHolder(ViewGroup parent){

            super(parent,R.layout.item_letter);
            letterText = (TextView) $(R.id.tv_letter);
        }

        @Override
        public void setData(CountryCodeData data) {
            super.setData(data);
            // Header rows show only the group text held in data.name.
            letterText.setText(data.name);
        }
    }

    private class KeyAdapter extends RecyclerArrayAdapter<CountryCodeData> {
        KeyAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new KeyHolder(parent);
        }
    }

    private class KeyHolder extends BaseViewHolder<CountryCodeData> {
        private TextView keyText;
        KeyHolder(ViewGroup parent) {
            super(parent, R.layout.item_key_view);
            keyText = (TextView) $(R.id.tv_key);
        }

        @Override
        public void setData(final CountryCodeData data) {
            super.setData(data);
            keyText.setText(data.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the tapped letter as a toast while the list jumps.
                    ToastUtils.show(getSelf(), keyText.getText().toString());
                    // populateCountries adds the same header instance to both lists, so this
                    // lookup finds that header's row in the main list.
                    int position = countryAdapter.getPosition(data);
                    scrollToPosition(position);
                }
            });
        }
    }
    /**
     * Flattens the groups. For groups A with [c1, c2] and B with [c3], list becomes [A, c1, c2, B,
     * c3], so B sits at position 3. keyList becomes [A, B].
     */
    private void populateCountries(List<CountryData> rows) {
        List<CountryCodeData> list = new ArrayList<>();
        List<CountryCodeData> keyList = new ArrayList<>();
        for (CountryData row : rows) {
            CountryCodeData data = new CountryCodeData(1, row.key);
            list.add(data);
            keyList.add(data);
            for (CountryCode code : row.rows) {
                list.add(new CountryCodeData(2, code, row.key));
            }
        }
        // Both adapters are cleared before adding, so a refresh replaces the rows instead of
        // appending duplicates.
        countryAdapter.clear();
        keyAdapter.clear();
        countryAdapter.addAll(list);
        keyAdapter.addAll(keyList);
    }

    private void loadCountries(){
        ApiClient.getInstance().getApiService().getCountryCodes()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<CountryData>>() {
                    @Override
                    public void onError(int errorCode, String errorMessage, List<CountryData> countryData) {
                        super.onError(errorCode, errorMessage, countryData);
                        // The error view appears only after the base observer's own error handling
                        // has run.
                        listView.easyRecyclerView.showError();
                    }

                    @Override
                    public void onSuccess(List<CountryData> countryData) {
                        populateCountries(countryData);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the pull-to-refresh spinner started by a swipe.
                        listView.easyRecyclerView.setRefreshing(false);
                    }
                });
    }

    public static Intent createIntent(Context context){
        return new Intent(context,CountryCodeActivity.class);
    }

    /**
     * Set by scrollToPosition when the target lies below the visible range, and consumed once by
     * scrollListener.
     */
    private boolean pendingScroll;
    /**
     * Adapter position that scrollListener should bring to the top on the next scroll callback.
     */
    private int pendingScrollPosition;

    // 跳转到屏幕外的项后，在滚动回调里把目标项滚到顶部
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if(pendingScroll){
                // Cleared before calling scrollBy, which itself causes another onScrolled call;
                // that call then does nothing, so the adjustment runs only once.
                pendingScroll = false;
                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                // Turns the adapter position into a child index. With a target of 40 and a first
                // visible item of 35, this gives child 5, and scrolling by that child's top brings
                // it to the top edge.
                int pos = pendingScrollPosition - layoutManager.findFirstVisibleItemPosition();
                // If the target is not among the laid-out children, no correction is made, and the
                // flag is already cleared.
                if(pos >= 0 && pos < listView.easyRecyclerView.getRecyclerView().getChildCount()){
                    View child = listView.easyRecyclerView.getRecyclerView().getChildAt(pos);
                    int top = child.getTop();
                    listView.easyRecyclerView.getRecyclerView().scrollBy(0,top);
                }
            }
        }
    };

    private void scrollToPosition(int position) {
        try {
            // Finds the visible range from the layout positions of the first and last attached
            // children. Any exception in this method is caught and only printed, so a failed jump
            // leaves the list where it was.
            int firstVisiblePosition = listView.easyRecyclerView.getRecyclerView().getChildLayoutPosition(listView.easyRecyclerView.getRecyclerView().getChildAt(0));
            int lastVisiblePosition = listView.easyRecyclerView.getRecyclerView().getChildLayoutPosition(listView.easyRecyclerView.getRecyclerView().getChildAt(listView.easyRecyclerView.getRecyclerView().getChildCount() - 1));
            // There are three cases: the target is above the visible range, inside it, or below
            // it.
            if (position < firstVisiblePosition) {
                // 如果要滚动到的项在第一个项前面，直接滚
                listView.easyRecyclerView.scrollToPosition(position);
            } else if (position <= lastVisiblePosition) {
                // 如果要滚到的项已经可见了，则用scrollBy来滚
                int targetIndex = position - firstVisiblePosition;
                // Child index of a visible target; for example, position 12 with a first visible
                // item of 10 is child 2.
                if (targetIndex >= 0 && targetIndex < listView.easyRecyclerView.getRecyclerView().getChildCount()) {
                    View firstItem = listView.easyRecyclerView.getRecyclerView().getChildAt(targetIndex);
                    int firstItemTop = firstItem.getTop();
                    // Scrolling by the child's top offset moves it to the top. A top of 300
                    // scrolls the content 300 pixels down the list.
                    listView.easyRecyclerView.getRecyclerView().scrollBy(0, firstItemTop);
                }
            } else {
                // 如果要滚到的项在最后一个项后面，先滚到那个位置，然后置标志，由滚动监听再把它滚到顶部
                listView.easyRecyclerView.scrollToPosition(position);
                // Scrolling down to this position only makes it visible, usually at the bottom, so
                // the target is recorded for scrollListener to finish the move.
                pendingScroll = true;
                pendingScrollPosition = position;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_code);
        listView = new CountryListView(this);
        countryAdapter = new CountryAdapter(this);
        keyAdapter = new KeyAdapter(this);
        // The adapter is attached with the progress view, which stays shown until data arrives.
        listView.easyRecyclerView.setAdapterWithProgress(countryAdapter);
        // Registers the listener that completes deferred jumps to rows below the visible range.
        listView.easyRecyclerView.addOnScrollListener(scrollListener);
        listView.keyRecyclerView.setAdapter(keyAdapter);
        listView.easyRecyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCountries();
            }
        });
        // Initial load; later reloads come only from pull-to-refresh.
        loadCountries();
    }


    @Override
    protected boolean isWindowControllerEnabled() {
        return false;
    }
}
