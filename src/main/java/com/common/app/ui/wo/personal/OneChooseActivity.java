/*
 * Edits one single-choice profile field, chosen by a type string passed in the intent. initOptions
 * uses the type to set the title and fill the list. Age and height lists are built locally and
 * shown at once. Income, emotion status and friendship purpose are fetched from getLabels with a
 * parent code, and shown when the response arrives. In every case, the option matching the current
 * MyInfo value is preselected. On confirm, submitSelection uses the same type to send the selected
 * option under the matching field key. Age and height send the option name, and the other types
 * send the option id.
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

public class OneChooseActivity extends BaseActivity {
    private OneChooseController controller;
    private MyInfo info;
    /**
     * Decides the title, the option source and the field key that is submitted. Any value outside
     * the five cases leaves the list empty and makes confirm do nothing.
     */
    private String type;

    private OptionChooseAdapter adapter;

    public static Intent newIntent(Context context, MyInfo info, String type) {
        // The type string must be one of the constants handled in initOptions and submitSelection,
        // for example "my_edit_age".
        return new Intent(context, OneChooseActivity.class)
                .putExtra("intent_data_key", info).putExtra("intent_data_key_two", type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_choose);
        controller = new OneChooseController(this);

        info = getIntent().getParcelableExtra("intent_data_key");
        if (info == null) {
            finish();
        }
        type = getIntent().getStringExtra("intent_data_key_two");

        // The adapter must be attached before initOptions, because the age and height branches
        // fill it synchronously.
        adapter = new OptionChooseAdapter(this);
        controller.recyclerView.setAdapterWithProgress(adapter);

        initOptions();
    }

    private void submitSelection() {
        Option selOption = adapter.getSelectedOption();
        // With nothing selected, confirm has no effect.
        if (selOption != null) {
            switch (type) {
                case "my_edit_age":
                    EditFieldHelper.updateField(this, "age", selOption.name);
                    break;
                case "my_edit_height":
                    // The height options carry a "cm" suffix for display, which is stripped here:
                    // "172cm" is sent as "172".
                    EditFieldHelper.updateField(this, "height",
                            selOption.name.replace("cm", ""));
                    break;
                case "my_edit_income":
                    // Options fetched from the server are submitted by id, while the locally built
                    // ones are submitted by name.
                    EditFieldHelper.updateField(this, "income", selOption.id);
                    break;
                case "my_edit_emotion":
                    EditFieldHelper.updateField(this, "emotion", selOption.id);
                    break;
                case "my_edit_make_friends":
                    EditFieldHelper.updateField(this, "purpose", selOption.id);
                    break;
            }
        }
    }

    // Marks the options whose id or name matches the current value, then shows them.
    private void selectOption(List<Option> options, String chooseKey) {
        // Both id and name are compared, so locally built options and server options can each be
        // matched against the stored value.
        for (Option option : options) {
            if (TextUtils.equals(option.id, chooseKey)
                    || TextUtils.equals(option.name, chooseKey)) {
                option.selector = true;
            }
        }
        // Clearing before adding keeps a later call from stacking a second copy of the list.
        adapter.clear();
        adapter.addAll(options);
    }

    private void loadOptions(String parent, final String chooseKey) {
        // The network call runs on the io scheduler, and selectOption runs on the main thread once
        // the list arrives.
        ApiClient.getInstance().getApiService().getLabels(parent).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<List<Option>>() {
            @Override
            public void onSuccess(List<Option> options) {
                selectOption(options, chooseKey);
            }
        });
    }

    private List<Option> buildAgeOptions() {
        List<Option> options = new ArrayList<>();
        // Ages 18 to 99, which is 82 options.
        for (int i = 18; i < 100; i++) {
            options.add(new Option(String.valueOf(i)));
        }
        return options;
    }

    private List<Option> buildHeightOptions() {
        List<Option> options = new ArrayList<>();
        // Inclusive range, so 140cm through 200cm gives 61 options.
        for (int i = 140; i <= 200; i++) {
            options.add(new Option(i + "cm"));
        }
        return options;
    }

    private void initOptions() {
        try {
            // Any exception thrown while choosing and filling the list is caught below and
            // printed. onCreate still completes, but the list may then stay unfilled.
            switch (type) {
                case "my_edit_age":
                    controller.setTitle(getString(R.string.age));
                    selectOption(buildAgeOptions(), info.age);
                    break;
                case "my_edit_height":
                    controller.setTitle(getString(R.string.user_height));
                    // The stored height lacks the suffix, so it is rebuilt to match the option
                    // names: "172" becomes "172cm". A null height becomes "nullcm" and matches
                    // nothing.
                    selectOption(buildHeightOptions(), info.height + "cm");
                    break;
                case "my_edit_income":
                    controller.setTitle(getString(R.string.income));
                    // The first argument is the parent code passed to getLabels to pick which list
                    // to fetch. The current income value is matched against the fetched options.
                    loadOptions("9", info.income);
                    break;
                case "my_edit_emotion":
                    controller.setTitle(getString(R.string.emotion_status));
                    loadOptions("3", info.emotion);
                    break;
                case "my_edit_make_friends":
                    controller.setTitle(getString(R.string.making_friends));
                    loadOptions("4", info.purpose);
                    break;
            }
        } catch (Exception e) {
            // The exception is only printed and not rethrown.
            e.printStackTrace();
        }
    }

    private class OneChooseController extends ActivityToolbarHelper {

        private EasyRecyclerView recyclerView;

        OneChooseController(final Activity activity) {
            super(activity);
            addStartAction(createColoredTextView(OneChooseActivity.this.getString(R.string.cancel), R.color.color_AAAAAA),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            OneChooseActivity.this.finish();
                        }
                    });

            addEndAction(createColoredTextView(OneChooseActivity.this.getString(R.string.confirm), R.color.color_ff3a61),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            OneChooseActivity.this.submitSelection();
                        }
                    });

            recyclerView = (EasyRecyclerView) findViewById(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(activity, R.color.color_EEEEEE),
                    2, (int) DisplayUtils.dpToPx(activity, 20.0F), 0));
        }

        /**
         * Each call adds another title view. initOptions calls it once per matched type, after the
         * type is known.
         */
        void setTitle(String title) {
            addViewAtEnd(createTitleView(title));
        }

    }

}
