/*
 * Shows a multi-select list of label options and submits the chosen ids. onCreate builds the
 * toolbar controller, reads the MyInfo extra, attaches a multi-select OptionChooseAdapter, then
 * requests the options for the user's gender. When the response arrives, applyLabels marks the
 * options whose ids appear in info.label and loads them into the adapter. On confirm,
 * getSelectedIds collects the ids whose selector flag is set, and they are sent as "label" through
 * EditFieldHelper.updateField. The adapter's Option objects are the shared state: their selector
 * flags are both the displayed selection and the source of the submitted value.
 */
package com.common.app.ui.wo.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.common.app.account.ApiClient;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.helper.DisplayUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.MyInfo;
import com.common.app.network.response.Option;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

public class MoreChooseActivity extends BaseActivity {
    private MoreChooseController controller;
    private MyInfo info;
    /**
     * Holds the loaded options, and their selector flags are read back when the user confirms.
     */
    private OptionChooseAdapter adapter;

    public static Intent newIntent(Context context, MyInfo info) {
        return new Intent(context, MoreChooseActivity.class).putExtra("intent_data_key", info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_choose);
        controller = new MoreChooseController(this);

        info = getIntent().getParcelableExtra("intent_data_key");
        // With no extra, onCreate stops here, so no adapter is attached and no options are
        // requested.
        if (info == null) {
            return;
        }
        adapter = new OptionChooseAdapter(this);
        // EasyRecyclerView shows its progress view until the adapter receives data from
        // applyLabels.
        controller.recyclerView.setAdapterWithProgress(adapter);
        // Multiple selection is switched on before any data loads, so the options arrive in
        // multi-select mode.
        adapter.setMultiple(true);
        loadOptions();
    }

    // Comma-separated ids of all selected options.
    private String getSelectedIds(){
        // Example: if the options with ids "2" and "5" are selected, this returns "2,5". If none
        // are selected, it returns an empty string.
        List<String> ids=new ArrayList<>();
        List<Option> options=adapter.getAllData();
        for (Option option:options){
            if (option.selector){
                ids.add(option.id);
            }
        }
        return TextUtils.join(",",ids);
    }

    private void applyLabels(List<Option> options) {
        if (!TextUtils.isEmpty(info.label)) {
            // Example: label "3,7" gives ids {"3","7"} and a chosen count of 2, and the options
            // with id "3" or "7" get selector set. An empty or null label skips this block, so
            // nothing is preselected.
            String[] ids = info.label.split(",");
            adapter.setChosenCount(ids.length);
            for (Option option : options) {
                for (String id : ids) {
                    if (TextUtils.equals(option.id, id)) {
                        option.selector = true;
                    }
                }
            }
        }
        // Clearing first means a repeated response replaces the list instead of appending
        // duplicates.
        adapter.clear();
        adapter.addAll(options);
    }

    private void loadOptions() {
        // The request runs on the io scheduler and the result is delivered on the main thread, so
        // applyLabels can touch the adapter.
        ApiClient.getInstance().getApiService().getLabels(info.gender).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<List<Option>>() {
            @Override
            public void onSuccess(List<Option> options) {
                applyLabels(options);
            }
        });
    }

    private class MoreChooseController extends ActivityToolbarHelper {
        private EasyRecyclerView recyclerView;

        MoreChooseController(final Activity activity) {
            super(activity);
            addViewAtEnd(createTitleView(MoreChooseActivity.this.getString(R.string.my_label)));

            addStartAction(createColoredTextView(MoreChooseActivity.this.getString(R.string.cancel), R.color.color_AAAAAA),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MoreChooseActivity.this.finish();
                        }
                    });

            addEndAction(createColoredTextView(MoreChooseActivity.this.getString(R.string.confirm), R.color.color_ff3a61),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String selectedIds=MoreChooseActivity.this.getSelectedIds();
                            // The joined ids are submitted as they are, even when empty, so
                            // confirming with nothing selected sends an empty label string.
                            EditFieldHelper.updateField(MoreChooseActivity.this.getSelf(),"label",selectedIds);
                        }
                    });

            recyclerView = (EasyRecyclerView) findViewById(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // The divider inset is given in dp and converted to pixels with dpToPx, so it scales
            // with screen density.
            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(activity, R.color.color_EEEEEE),
                    2, (int) DisplayUtils.dpToPx(activity, 20.0F), 0));
        }

    }

}
