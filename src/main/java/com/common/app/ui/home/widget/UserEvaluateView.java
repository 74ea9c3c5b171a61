/*
 * Shows a post-call review card for the CallResult passed to setData: the peer's avatar, name and
 * call duration, a grid of recommended users, and a satisfied or unsatisfied choice. Picking a
 * side sends the rating at once and swaps the choice for the matching good or bad labels. It also
 * wires the confirm button to send the selected label ids and close the hosting activity. The
 * close icon, a tap on rootView and opening a recommended user's profile also close the activity.
 * Until setData runs, the rating buttons only switch panels.
 */
package com.common.app.ui.home.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.account.ApiClient;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.CallResult;
import com.common.app.network.response.Label;
import com.common.app.network.response.Option;
import com.common.app.ui.anchor.AnchorEvaluateAdapter;
import com.mobi.ensugar.R;
import com.zhy.view.flowlayout.TagFlowLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;

public class UserEvaluateView extends FrameLayout {

    private View rootView, contentView;
    private CircleImageView avatar;
    private ImageView closeButton;
    private TextView nameText, timeText, satisfiedButton, unsatisfiedButton, confirmButton;
    private RecyclerView userRecycler;//推荐主播列表
    private View satisfiedView, contentLayout;
    private TagFlowLayout tagLayout;
    /**
     * Null until setData. bindData, submitRating, submitLabels and the show methods each check it
     * and skip their work when it is missing.
     */
    private CallResult callResult;

    public UserEvaluateView(Context context) {
        this(context, null);
    }

    public UserEvaluateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserEvaluateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /*关闭关闭*/
    private void finishActivity() {
        // Only closes when the context is an Activity; with any other context the close actions do
        // nothing.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    /**
     * The tags take their own clicks and keep the choice in Option.selector (see
     * OptionTagAdapter), so the ids of the options with selector set are joined, in list order.
     * Options with ids "3" and "7" selected give "3,7".
     */
    private String joinSelectedIds(List<Option> options) {
        List<String> labelList = new ArrayList<>();
        for (Option option : options) {
            if (option.selector) {
                labelList.add(option.id);
            }
        }
        // With no option selected the list is empty, so the joined string holds no ids, and
        // submitLabels still sends it.
        return TextUtils.join(",", labelList);
    }

    private void initView() {
        // Inflated with the frame as parent for layout params but attached by addView, so the
        // inflated root becomes the only child.
        View content = LayoutInflater.from(getContext()).inflate(R.layout.view_user_evaluate, this, false);
        addView(content);
        rootView = content.findViewById(R.id.root_view);
        contentView = content.findViewById(R.id.content_view);
        avatar = (CircleImageView) content.findViewById(R.id.iv_face);
        closeButton = (ImageView) content.findViewById(R.id.iv_close);
        nameText = (TextView) content.findViewById(R.id.tv_name);
        timeText = (TextView) content.findViewById(R.id.tv_time);
        satisfiedView = content.findViewById(R.id.rl_satisfied_view);
        satisfiedButton = (TextView) content.findViewById(R.id.tv_satisfied);
        unsatisfiedButton = (TextView) content.findViewById(R.id.tv_unSatisfied);
        contentLayout = content.findViewById(R.id.ll_content_view);
        // The label panel stays hidden until one of the rating buttons is tapped.
        contentLayout.setVisibility(GONE);
        tagLayout = (TagFlowLayout) content.findViewById(R.id.tagFlowLayout);
        confirmButton = (TextView) content.findViewById(R.id.tv_confirm);
        userRecycler = (RecyclerView) content.findViewById(R.id.recyclerView_user);
        // Recommended users are laid out four to a row.
        userRecycler.setLayoutManager(new GridLayoutManager(getContext(), 4));
        userRecycler.addItemDecoration(new SpaceDecoration(20));
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        satisfiedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showGoodLabels();
            }
        });

        unsatisfiedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBadLabels();
            }
        });
        // Tapping rootView closes the activity, just like the close icon.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        // The empty listener makes contentView clickable, so it takes the tap itself instead of
        // letting it fall through to rootView.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void bindData() {
        // Without callResult nothing is bound. Each call makes a new AnchorEvaluateAdapter,
        // replacing any earlier grid.
        if (callResult != null) {
            ImageLoader.getInstance().loadImageWithContext(getContext(), callResult.photo, avatar, ImageOptions.avatarOptions());
            nameText.setText(callResult.nickname);
            // call_duration is formatted into the user_evaluate_time string resource.
            timeText.setText(String.format(getContext().getString(R.string.user_evaluate_time), callResult.call_duration));
            final AnchorEvaluateAdapter adapter = new AnchorEvaluateAdapter(getContext());
            userRecycler.setAdapter(adapter);
            adapter.addAll(callResult.nrec);
            adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Opens the chosen user's profile by ltid, then closes this activity.
                    ActivityNavigator.startPersonalDetailsActivity(getContext(),adapter.getItem(position).ltid);
                    finishActivity();
                }
            });
        }
    }

    /*rate（传 1(好评)/0(差评)）*/
    private void submitRating(int rate) {
        // The response is ignored; the request is sent only when callResult exists.
        if (callResult == null) {
            return;
        }
        ApiClient.getInstance().getApiService().submitReviewResult(callResult.call_no, rate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {

                    }
                });
    }

    /*标签 id（用","分隔）*/
    private void submitLabels(String labels) {
        if (callResult == null) {
            return;
        }

        // Fire-and-forget: the confirm handlers call finishActivity right after this, without
        // waiting for the result.
        ApiClient.getInstance().getApiService().submitReviewReason(callResult.call_no, labels)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object data) {

                    }
                });
    }

    private void showBadLabels() {
        // Sent before the null check below; submitRating makes its own check.
        submitRating(0);
        satisfiedView.setVisibility(GONE);
        contentLayout.setVisibility(VISIBLE);
        // Panels switch even without callResult, but then no tags or confirm action are set.
        if (callResult == null) {
            return;
        }

        Label label = callResult.label;
        // Without a label object the confirm button keeps whatever listener it had, or none.
        if (label != null) {
            final OptionTagAdapter adapter = new OptionTagAdapter(label.bad);
            tagLayout.setAdapter(adapter);
            confirmButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the selector flags that tag clicks wrote into label.bad's options.
                    String labels = joinSelectedIds(adapter.getOptions());
                    submitLabels(labels);
                    finishActivity();
                }
            });
        }
    }

    private void showGoodLabels() {
        // Mirrors showBadLabels with rate 1 and label.good.
        submitRating(1);
        satisfiedView.setVisibility(GONE);
        contentLayout.setVisibility(VISIBLE);
        if (callResult == null) {
            return;
        }
        Label label = callResult.label;
        if (label != null) {
            final OptionTagAdapter adapter = new OptionTagAdapter(label.good);
            tagLayout.setAdapter(adapter);
            confirmButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String labels = joinSelectedIds(adapter.getOptions());
                    submitLabels(labels);
                    finishActivity();
                }
            });
        }
    }

    /**
     * Can be called again: the view rebinds, and the label panels read the new callResult when a
     * rating is tapped.
     */
    public void setData(CallResult data) {
        this.callResult = data;
        bindData();
    }
}
