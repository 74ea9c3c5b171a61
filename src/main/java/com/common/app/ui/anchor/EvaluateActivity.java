/*
 * Post-call rating screen: the user picks a star count, ticks labels tied to that count, types an
 * optional comment and submits them for the call in the intent's CallResult. loadOptions fetches
 * the label groups and starts at five stars. Each rating change swaps the visible labels through
 * updateStarLabels, taps write into Option.selector, and onClickEvaluate gathers rating, ids and
 * text. onNewIntent rebinds only for a different call number.
 */
package com.common.app.ui.anchor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.common.app.account.ApiClient;
import com.common.app.agora.video.Video1V1Activity;
import com.common.app.common.base.ActivityHolder;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.MessageDialog;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.CallResult;
import com.common.app.network.response.Option;
import com.common.app.ui.App;
import com.common.app.helper.ActivityStackManager;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.StatusBarHelper;
import com.common.app.helper.ToastUtils;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;

public class EvaluateActivity extends BaseActivity {
    /**
     * Indexed by whole star count, so entry 0 is blank and entries 1 to 5 hold the texts; the
     * strings are read from App when the activity object is built.
     */
    private String[] starTexts = new String[]{"", App.getInstance().getString(R.string.evaluate_one), App.getInstance().getString(R.string.evaluate_two), App.getInstance().getString(R.string.evaluate_three)
            , App.getInstance().getString(R.string.evaluate_four), App.getInstance().getString(R.string.evaluate_five)};
    private CallResult callResult;
    private List<Option> options;
    private EvaluateHeaderHolder header;
    private UserEvaluateAdapter userAdapter;
    private StarLabelAdapter starAdapter;

    /**
     * Reads only the labels now in starAdapter, those of the star count on screen; selected ids
     * are joined with commas, so ids 3 and 7 give "3,7" and no selection gives an empty string.
     */
    private String getSelectedIds() {
        List<String> selectedIds = new ArrayList<>();
        if (starAdapter.getCount() > 0) {
            for (Option option : starAdapter.getAllData()) {
                if (option.selector) {
                    selectedIds.add(option.id);
                }
            }
        }
        return TextUtils.join(",", selectedIds);
    }

    /**
     * Each top-level Option is a group whose star text is compared with the number, so 4 matches
     * "4"; the first match's data list is returned, and no match gives a new empty list.
     */
    private List<Option> findOptionsByStar(int star) {
        for (Option option : options) {
            if (TextUtils.equals(option.star, String.valueOf(star))) {
                return option.data;
            }
        }
        return new ArrayList<>();
    }

    /**
     * The request runs on an io thread and its result is handled on the main thread, as the
     * callback touches views; on success it stores the groups, shows five stars with their text
     * and fills the labels for 5.
     */
    private void loadOptions() {
        ApiClient.getInstance().getApiService().getLabels("10")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<Option>>() {
                    @Override
                    public void onSuccess(List<Option> tData) {
                        options = tData;
                        header.ratingBar.setRating(5f);
                        header.starDesc.setText(starTexts[5]);
                        updateStarLabels(5);
                    }
                });
    }

    /**
     * Until loadOptions succeeds options is null, so a rating change just empties the label list.
     * The Option objects stay in options, so a label ticked under one star count is still ticked
     * when the user returns to it.
     */
    private void updateStarLabels(int star) {
        if (options == null) {
            starAdapter.clear();
            return;
        }
        starAdapter.clear();
        starAdapter.addAll(findOptionsByStar(star));
    }

    public void onClickEvaluate(View view) {
        MessageDialog dialog = DialogFactory.showLoadingDialog(this);
        // Sends the call's ltid, the float rating, the comma-joined label ids and the trimmed
        // comment; on success a toast is shown and the screen closes.
        ApiClient.getInstance().getApiService().evaluateUser(callResult.ltid, header.ratingBar.getRating(),
                getSelectedIds(),
                header.getEvaluateContent())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this, dialog) {
                    @Override
                    public void onSuccess(Object tData) {
                        ToastUtils.show(getSelf(), R.string.api_success);
                        finish();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.init(this);
        setContentView(R.layout.activity_evaluate);
        // Asks ActivityStackManager to finish Video1V1Activity as this screen opens.
        ActivityStackManager.getInstance().finishActivityOfType(Video1V1Activity.class);
        // The holder looks up views, so it must come after setContentView; callResult is read
        // before bindInfo because bindInfo reads its fields.
        header=new EvaluateHeaderHolder(this);
        callResult = getIntent().getParcelableExtra("intent_data_key");
        header.bindInfo();

        //用户
        userAdapter = new UserEvaluateAdapter(this);
        header.userList.setAdapter(userAdapter);
        if (callResult.rec != null && !callResult.rec.isEmpty()) {
            userAdapter.clear();
            userAdapter.addAll(callResult.rec);
        }

        //星星评级标签
        starAdapter = new StarLabelAdapter(this);
        header.starList.setAdapter(starAdapter);

        //加载评论选项
        loadOptions();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CallResult newResult = intent.getParcelableExtra("intent_data_key");
        // A repeated intent for the same call_no is ignored and keeps the user's input; a
        // different call rebinds the header, and the user grid is replaced only when the new rec
        // is non-empty. Rating and labels are not reset.
        if (TextUtils.equals(newResult.call_no, callResult.call_no)) {
            return;
        }
        this.callResult = newResult;
        header.bindInfo();
        //用户
        if (callResult.rec != null && !callResult.rec.isEmpty()) {
            userAdapter.clear();
            userAdapter.addAll(callResult.rec);
        }
    }

    /**
     * Finds the header views once and keeps them for the activity's life; labels sit two per row
     * with spacing 10, users three per row with spacing 20.
     */
    private class EvaluateHeaderHolder extends ActivityHolder{
        private RatingBar ratingBar;
        private TextView starDesc;
        private CircleImageView faceView;
        private TextView nicknameView;
        private TextView timeView;
        private TextView priceView;
        private RecyclerView starList;
        private RecyclerView userList;
        private AppCompatEditText evaluateInput;

        EvaluateHeaderHolder(Activity activity){
            super(activity);
            ratingBar = (RatingBar) findViewById(R.id.ratingBar);
            starDesc = (TextView) findViewById(R.id.tv_star_des);
            faceView = (CircleImageView) findViewById(R.id.iv_face);
            nicknameView = (TextView) findViewById(R.id.tv_name);
            timeView = (TextView) findViewById(R.id.tv_time);
            priceView = (TextView) findViewById(R.id.tv_price);

            starList=(RecyclerView) findViewById(R.id.recyclerView);
            //星星标签
            starList.setLayoutManager(new GridLayoutManager(activity, 2));
            starList.addItemDecoration(new SpaceDecoration(10));
            //用户列表
            userList = (RecyclerView) findViewById(R.id.recyclerView_user);
            userList.setLayoutManager(new GridLayoutManager(activity,3));
            userList.addItemDecoration(new SpaceDecoration(20));
            evaluateInput=(AppCompatEditText) findViewById(R.id.et_evaluate_content);

            bindRatingListener();
        }

        String getEvaluateContent(){
            // Surrounding whitespace is dropped, so "  nice  " is sent as "nice" and a blank box
            // as an empty string.
            return evaluateInput.getEditableText().toString().trim();
        }

        void bindRatingListener(){
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // The float rating is cut to a whole number, so 3.5 becomes 3, which indexes
                    // starTexts and picks the label group.
                    int star = (int) rating;
                    starDesc.setText(starTexts[star]);
                    updateStarLabels(star);
                }
            });
        }

        /**
         * Reads the current callResult, so onNewIntent assigns the new result before calling this;
         * the avatar uses avatarOptions rather than the lists' defaultOptions.
         */
        void bindInfo(){
            nicknameView.setText(callResult.nickname);
            timeView.setText(callResult.call_duration);
            priceView.setText(String.valueOf(callResult.price));
            Glide.with(EvaluateActivity.this.getSelf()).load(callResult.photo)
                    .thumbnail(0.1f)
                    .apply(ImageOptions.avatarOptions())
                    .into(faceView);
        }
    }

    private class StarLabelAdapter extends RecyclerArrayAdapter<Option> {
        StarLabelAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new StarLabelHolder(parent);
        }
    }

    private class StarLabelHolder extends BaseViewHolder<Option> {
        private AppCompatCheckedTextView tagView;

        StarLabelHolder(ViewGroup parent) {
            super(parent, R.layout.item_star_label);
            tagView = (AppCompatCheckedTextView) $(R.id.tv_label);
        }

        @Override
        public void setData(final Option option) {
            super.setData(option);
            tagView.setText(option.name);
            // Checked state comes from option.selector on every bind, so a recycled view shows the
            // state of the label it now holds.
            tagView.setChecked(option.selector);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap flips the view and copies the new state into the Option, which is
                    // what getSelectedIds reads at submit time.
                    tagView.setChecked(!tagView.isChecked());
                    option.selector = tagView.isChecked();
                }
            });
        }
    }

}
