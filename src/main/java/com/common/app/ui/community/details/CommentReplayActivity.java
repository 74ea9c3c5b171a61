/*
 * Shows one comment with its paged replies and lets the user post a reply to it. onCreate reads
 * the Comment passed through newIntent, binds it to the header, makes it the reply target and
 * loads page 0. The adapter's load-more footer then advances pageIndex while hasMore holds. A
 * successful post clears the input, resets the target and calls resetAndLoad, which reloads from
 * page 0 and so empties the list before refilling it. The inner holders share the activity's
 * comment, adapter and paging fields.
 */
package com.common.app.ui.community.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.common.app.account.ApiClient;
import com.common.app.common.base.ActivityHolder;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.MessageDialog;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.Comment;
import com.common.app.network.response.ListInfo;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DisplayUtils;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.KeyboardUtils;
import com.common.app.helper.ToastUtils;
import com.common.app.widget.UserInfoView;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

/**
 * 评论回复
 */
public class CommentReplayActivity extends BaseActivity {
    // Paging: the page to request next, and whether the server has more rows.
    private int pageIndex;
    private boolean hasMore;

    /**
     * Stores the comment under intent_data_key, which onCreate reads back with getParcelableExtra.
     */
    public static Intent newIntent(Context context, Comment comment){
        return new Intent(context, CommentReplayActivity.class).putExtra("intent_data_key",comment);
    }

    private CommentReplayView replayView;
    private CommentAdapter adapter;
    private Comment comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment_replay);
        replayView = new CommentReplayView(this);
        adapter = new CommentAdapter(this);
        replayView.recyclerView.setAdapterWithProgress(adapter);
        // The comment is dereferenced right away for its cid, so the activity needs this extra, as
        // newIntent provides.
        comment = getIntent().getParcelableExtra("intent_data_key");
        replayView.headerHolder.bindComment(comment);
        // Replies target the parent's cid; sendComment's success handler sets replyToId back to
        // this value.
        replayView.inputHolder.replyToId = comment.cid;

        adapter.setNoMore(R.layout.view_no_more);
        // The footer appears when the list end is reached. onMoreShow requests the next page only
        // while hasMore is true, and onMoreClick does nothing.
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                if (hasMore) {
                    pageIndex++;
                    loadComments();
                }
            }

            @Override
            public void onMoreClick() {
            }
        });

        // The first load uses page 0, the default value of pageIndex.
        loadComments();
    }

    /**
     * Requests page pageIndex; page 0 also runs adapter.clear() before adding rows, which is the path
     * resetAndLoad takes.
     */
    private void loadComments() {
        // The request runs on the io scheduler and its callbacks on the main thread, so adapter
        // changes happen on the UI thread.
        ApiClient.getInstance().getApiService().getReplyList(comment.cid, new ListBody(pageIndex).getForm()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<Comment>>() {
                    @Override
                    public void onError(int code, String msg, ListInfo<Comment> data) {
                        super.onError(code, msg, data);
                        // A failed next-page request rolls pageIndex back so the next footer show
                        // retries the same page. For example, a failure on page 2 returns
                        // pageIndex to 1, and the following onMoreShow asks for page 2 again; page
                        // 0 stays 0.
                        if (pageIndex > 0) {
                            pageIndex--;
                        }
                    }

                    @Override
                    public void onSuccess(ListInfo<Comment> data) {
                        if (pageIndex == 0) {
                            adapter.clear();
                        }
                        adapter.addAll(data.rows);
                        // Paging stops once adapter.getCount() reaches the server's total; with a total
                        // of 25, hasMore stays true while adapter.getCount() returns less than 25.
                        hasMore = adapter.getCount() < data.total;
                        // Once the count reaches the total, the footer switches to the no-more
                        // layout.
                        if (!hasMore) {
                            adapter.stopMore();
                        }
                    }
                });

    }


    /**
     * Called after a reply is posted. Setting pageIndex to 0 makes onSuccess clear the list, so
     * the list is rebuilt from the first page and includes the new reply.
     */
    private void resetAndLoad(){
        pageIndex = 0;
        loadComments();
    }

    /**
     * Adds the toolbar title and sets up the list. It also creates the input and header holders,
     * which onCreate reaches through its fields.
     */
    private class CommentReplayView extends ActivityToolbarHelper{

        private CommentInputHolder inputHolder;
        private CommentHeaderHolder headerHolder;

        private EasyRecyclerView recyclerView;

        CommentReplayView(Activity activity) {
            super(activity);

            addViewAtEnd(createTitleView(getString(R.string.replay_details)));
            recyclerView = findView(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // The 60 dp value is converted by DisplayUtils.dpToPx and then truncated to int by the
            // cast.
            recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getColor(activity,R.color.color_EEEEEE),2,(int)DisplayUtils.dpToPx(activity,60.f),0));

            inputHolder = new CommentInputHolder(activity);
            headerHolder = new CommentHeaderHolder(activity);
        }
    }

    /**
     * Shows the parent comment above the list with the same fields as each reply row, but without
     * the avatar click.
     */
    private class CommentHeaderHolder extends ActivityHolder {

        private CircleImageView avatar;
        private TextView nameView;
        private TextView contentView;
        private TextView timeView;
        private UserInfoView userInfoView;

        public CommentHeaderHolder(Activity activity) {
            super(activity);
            avatar = findView(R.id.iv_face);
            nameView = findView(R.id.tv_name);
            // The content id comes from io.rong.imkit.R rather than the app's R; the row holder
            // uses the same id.
            contentView = findView(io.rong.imkit.R.id.tv_content);
            timeView = findView(R.id.tv_time);
            userInfoView = findView(R.id.user_info_view);

        }

        /**
         * Loads the avatar through Glide with a 0.1 thumbnail, a tenth-size preview shown first,
         * then fills the text fields and the user info view.
         */
        public void bindComment(Comment comment) {
            CommentReplayActivity.this.getActivity();
            RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(CommentReplayActivity.this).load(comment.photo);
            drawableRequestBuilder.thumbnail(0.1f);
            drawableRequestBuilder.apply(ImageOptions.avatarOptions()).into(avatar);
            nameView.setText(comment.nickname);
            contentView.setText(comment.content);
            timeView.setText(comment.time);
            userInfoView.setAge(comment.age);
            userInfoView.setSex(comment.gender);
            userInfoView.setLevelIcon(comment.user_level, true);
        }
    }


    private class CommentAdapter extends RecyclerArrayAdapter<Comment> {

        CommentAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new CommentItemHolder(parent);
        }

    }

    /**
     * Row view for item_comment. setData rebinds every field because rows are recycled, and adds
     * an avatar click that opens the poster's profile by comment.ltid.
     */
    private class CommentItemHolder extends BaseViewHolder<Comment> {

        private CircleImageView avatar;
        private TextView nameView;
        private TextView contentView;
        private TextView timeView;
        private UserInfoView userInfoView;

        CommentItemHolder(ViewGroup parent) {
            super(parent, R.layout.item_comment);
            avatar = $(R.id.iv_face);
            nameView = $(R.id.tv_name);
            contentView = $(io.rong.imkit.R.id.tv_content);
            timeView = $(R.id.tv_time);
            userInfoView = $(R.id.user_info_view);

        }

        @Override
        public void setData(final Comment comment) {
            super.setData(comment);
            RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(getContext()).load(comment.photo);
            drawableRequestBuilder.thumbnail(0.1f);
            drawableRequestBuilder.apply(ImageOptions.avatarOptions()).into(avatar);
            nameView.setText(comment.nickname);
            contentView.setText(comment.content);
            timeView.setText(comment.time);
            userInfoView.setAge(comment.age);
            userInfoView.setSex(comment.gender);
            userInfoView.setLevelIcon(comment.user_level, true);
            // Each bind sets a new listener, replacing the previous one, so the click always uses
            // this row's current comment.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startPersonalDetailsActivity(getContext(),comment.ltid);
                }
            });
        }
    }

    /**
     * Holds the reply box. replyToId starts as the parent's cid, set in onCreate.
     */
    private class CommentInputHolder extends ActivityHolder {

        private String replyToId;
        private AppCompatEditText contentInput;
        private ImageView sendButton;

        CommentInputHolder(Activity activity) {
            super(activity);
            contentInput = findView(R.id.et_comment_content);
            sendButton = findView(R.id.iv_send);
            bindSendClick();
        }

        void bindSendClick() {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Sends with an empty type string and the current replyToId.
                    sendComment("",replyToId);
                }
            });
        }

        String getContent() {
            return contentInput.getEditableText().toString();
        }

        private void sendComment(String type,String targetId){
            // Empty content shows a toast and sends nothing. TextUtils.isEmpty checks length only,
            // so text made of whitespace is still sent.
            if (TextUtils.isEmpty(getContent())){
                CommentReplayActivity.this.getActivity();
                ToastUtils.show(CommentReplayActivity.this,R.string.input_comment_content);
                return;
            }

            CommentReplayActivity.this.getActivity();
            // The loading dialog is created before the request and handed, together with the
            // activity, to BaseObserver.
            final MessageDialog dialog = DialogFactory.showLoadingDialog(CommentReplayActivity.this);
            CommentReplayActivity.this.getActivity();
            ApiClient.getInstance().getApiService().addComment(type,targetId,getContent()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<Object>(CommentReplayActivity.this,dialog) {
                        @Override
                        public void onSuccess(Object data) {
                            // On success, the target goes back to the parent comment, the box is
                            // cleared and its hint restored, the keyboard is hidden, and the list
                            // reloads from page 0.
                            replyToId = comment.cid;
                            contentInput.setHint(R.string.input_comment_hint);
                            contentInput.setText(null);
                            CommentReplayActivity.this.getActivity();
                            KeyboardUtils.hideKeyboard(CommentReplayActivity.this,contentInput);
                            resetAndLoad();
                        }
                    });

        }

    }
}
