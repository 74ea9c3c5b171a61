/*
 * Shows one community post handed over in the launching Intent: a header with the author, text,
 * images or video and a like button, a paged list of comments, and an input for posting comments
 * or replies. onCreate sets up DetailsContentHolder (toolbar, header, input, list), binds the
 * header from the Dynamic, then loads the first page of comments. Swipe-refresh and a successful
 * post both call resetAndLoad to start again from page 0, while the load-more footer fetches the
 * following pages. The page and hasMore fields are shared by loadComments, its callback and the
 * refresh path. Tapping a comment row sends that comment to CommentInput as the reply target.
 */
package com.common.app.ui.community.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.common.app.ui.home.details.BigImagesActivity;
import com.common.app.common.base.ActivityHolder;
import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.base.ToolbarMenuItems;
import com.common.app.common.widget.MessageDialog;
import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.gift.MorePopup;
import com.common.app.tabs.ItemHolder;
import com.common.app.tabs.SelectableItemGroup;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.DisplayUtils;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.KeyboardUtils;
import com.common.app.helper.ToastUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.Comment;
import com.common.app.network.response.Dynamic;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.ResultData;
import com.common.app.svideo.VideoPlayActivity;
import com.common.app.widget.UserInfoView;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

/**
 * 动态详情
 */
public class DynamicDetailsActivity extends BaseActivity {
    // Paging: the page to request next, and whether the server has more rows.
    private int page;
    private boolean hasMore;

    /**
     * The post on screen, read from the intent in onCreate and used for the header, the owner
     * check in the menu and every comment request.
     */
    private Dynamic dynamic;

    /**
     * Holds the toolbar, header, comment input and list; nested holders reach it through the
     * activity, for example CommentViewHolder calls content.commentInput.
     */
    private DetailsContentHolder content;
    /**
     * Comment rows are cleared only when a page-0 response arrives, so during a refresh the old
     * rows stay on screen until their replacement is ready.
     */
    private CommentAdapter adapter;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_details);

        content = new DetailsContentHolder(this);

        // The key must match the one written in newIntent.
        dynamic = getIntent().getParcelableExtra("intent_data_key");

        // Until the first response arrives, the comment count shown comes from
        // dynamic.comments_count; setCommentCount then overwrites it with data.total.
        content.header.bind(dynamic);

        adapter = new CommentAdapter(this);

        content.recyclerView.setAdapterWithProgress(adapter);
        adapter.setNoMore(R.layout.view_no_more);
        // This is the load-more callback. It asks for the next page only while the last response
        // reported more rows, so reaching the end sends no extra requests.
        adapter.setMore(R.layout.view_load_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                if (hasMore) {
                    loadComments();
                }
            }

            @Override
            public void onMoreClick() {

            }
        });
        // Pull-to-refresh restarts at page 0; the spinner is turned off in the request's onFinish.
        content.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetAndLoad();
            }
        });

        // The first load runs with page at its default of 0, so the success branch clears the
        // adapter and fills in the first page.
        loadComments();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The More menu is added only when the post belongs to someone other than the signed-in
        // user; the user's own posts get no toolbar item.
        if (!UserStore.getInstance().isCurrentUser(dynamic.ltid)) {
            content.toolbar.inflateMenu(R.menu.menu_view);
            ToolbarMenuItems shareMenu = new ToolbarMenuItems(content.toolbar);
            shareMenu.setTitleAndIcon(getString(R.string.more), R.drawable.community__more);
            shareMenu.firstItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Opens MorePopup anchored to the toolbar, passing the author id, an empty
                    // string and the post id; returning false leaves the click unconsumed for the
                    // menu system's own handling.
                    MorePopup.show(getActivity(), content.toolbar, dynamic.ltid, "", dynamic.id);
                    return false;
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

    private void loadComments() {
        // The page is captured so the callback can compare it with the page current when the
        // response arrives. For example, a request goes out for page 1, a refresh then sets page
        // back to 0, and when the page-1 response arrives, 1 != 0, so it is dropped.
        final int requestPage = page;
        ApiClient.getInstance().getApiService().getCommentList(dynamic.id, new ListBody(requestPage).getForm())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListInfo<Comment>>() {
                    @Override
                    public void onSuccess(ListInfo<Comment> data) {
                        // A response for a page other than the one to request next is stale.
                        if (requestPage != page) return;

                        // Each page's total refreshes both the list heading and the comment button
                        // in the header.
                        content.header.setCommentCount(data.total);

                        // The list is cleared only for page 0, so a refresh replaces the old rows
                        // while later pages are appended after them.
                        if (page == 0) {
                            adapter.clear();
                        }

                        adapter.addAll(data.rows);
                        // page moves forward only after a matching response, so a request that
                        // never succeeds leaves page unchanged and the next onMoreShow asks for
                        // the same page again.
                        page++;

                        // hasMore turns false once adapter.getCount() reaches data.total. With a total of
                        // 25 it stays true at 20 and turns false at 25.
                        hasMore = adapter.getCount() < data.total;
                        // stopMore switches the footer to the no-more layout that onCreate
                        // registered.
                        if (!hasMore) adapter.stopMore();
                    }

                    @Override
                    public void onFinish() {
                        // Clears the refresh spinner once BaseObserver reports the request as
                        // finished, whether the load came from a swipe, the first load or a
                        // load-more.
                        super.onFinish();
                        content.refreshLayout.setRefreshing(false);
                    }
                });
    }


    /**
     * Wraps the Dynamic as a parcelable extra under the key that onCreate reads back.
     */
    public static Intent newIntent(Context context, Dynamic dynamic) {
        Intent intent = new Intent(context, DynamicDetailsActivity.class);
        intent.putExtra("intent_data_key", dynamic);

        return intent;
    }

    /**
     * Setting page to 0 before loading makes any later-page response still in flight stale under
     * the requestPage check, and makes the next success clear the list; hasMore is not reset here
     * but is recomputed from the page-0 response.
     */
    private void resetAndLoad() {
        page = 0;
        loadComments();
    }

    /**
     * Collects the activity-level views after setContentView has run in onCreate; the header and
     * input holders are built in its constructor, so their field lookups happen at that moment.
     */
    private class DetailsContentHolder extends ActivityToolbarHelper {

        private DetailsHeaderHolder header;

        private SwipeRefreshLayout refreshLayout;
        private EasyRecyclerView recyclerView;
        private CommentInput commentInput;

        DetailsContentHolder(Activity activity) {
            super(activity);

            // Adds the post-details title view at the end of the toolbar.
            addViewAtEnd(createTitleView(DynamicDetailsActivity.this.getString(R.string.dy_content_details)));

            header = new DetailsHeaderHolder(activity);
            commentInput = new CommentInput(activity);

            refreshLayout = (SwipeRefreshLayout) findView(R.id.refreshLayout);
            recyclerView = (EasyRecyclerView) findView(R.id.easyRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // The divider between comment rows uses the color EEEEEE, is 2 px high, is inset 12 dp
            // on the left and is not inset on the right.
            recyclerView.addItemDecoration(new DividerDecoration(
                    ContextCompat.getColor(activity, R.color.color_EEEEEE),
                    2,
                    (int) DisplayUtils.dpToPx(activity, 12.0F),
                    0
            ));
        }
    }

    /**
     * Header view holder. Its view fields are looked up as field initializers, so they resolve
     * during construction against the activity's already inflated layout.
     */
    class DetailsHeaderHolder extends ActivityHolder {

        /**
         * Rebuilt on every bind call; bindImages relies on it being set before it runs.
         */
        private SelectableItemGroup<String> imageAdapter;

        private View videoView = findView(R.id.rl_video_view);
        //动态图片
        private LinearLayout imageLayout = (LinearLayout) findView(R.id.ll_image_view);
        //动态图片数量说明
        private TextView imageNumView = (TextView) findView(R.id.tv_image_num);
        private ImageView videoCover = (ImageView) findView(R.id.iv_video);
        //用户信息
        private CircleImageView avatar = (CircleImageView) findView(R.id.iv_face);
        private TextView nameView = (TextView) findView(R.id.tv_name);
        private TextView addressView = (TextView) findView(R.id.tv_address);
        private ImageView freeIcon = (ImageView) findView(R.id.iv_free);
        //动态说明
        private TextView contentView = (TextView) findView(io.rong.imkit.R.id.tv_content);
        //点赞
        private AppCompatCheckedTextView likeView = (AppCompatCheckedTextView) findView(R.id.tv_like);
        //评论
        private TextView commentView = (TextView) findView(R.id.tv_comment);
        //年龄、性别、等级
        private UserInfoView userInfoView = (UserInfoView) findView(R.id.user_info_view);
        //最新评论
        private TextView commentNumView = (TextView) findView(R.id.tv_comment_num);

        /**
         * For example, a count of 5 gives "<comment_newest>（5）" in the list heading (full-width
         * parentheses) and "5" on the comment button.
         */
        void setCommentCount(int count) {
            commentNumView.setText(String.format("%s（%s）",
                    DynamicDetailsActivity.this.getString(R.string.comment_newest), count));
            commentView.setText(String.valueOf(count));
        }

        DetailsHeaderHolder(Activity activity) {
            super(activity);
        }

        /**
         * Sends the like request, then copies is_like and count from the server's reply into the
         * shared Dynamic before redrawing, so the button shows the server's state rather than a
         * local flip.
         */
        private void toggleLike(final Dynamic dynamic) {
            ApiClient.getInstance().getApiService().likeDynamic(dynamic.id, "1")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<ResultData>() {

                        @Override
                        public void onSuccess(ResultData data) {
                            dynamic.is_like = data.is_like;
                            dynamic.like_count = data.count;

                            updateLike(dynamic);
                        }
                    });
        }

        private void updateLike(Dynamic dynamic) {
            // Only is_like == 1 draws the button as checked; any other value draws it unchecked.
            likeView.setChecked(dynamic.is_like == 1);
            likeView.setText(String.valueOf(dynamic.like_count));
        }

        /**
         * Creates a new ImageListAdapter for imageLayout and this post on each call, then fills in
         * the author, text, media area and like state.
         */
        void bind(final Dynamic dynamic) {
            imageAdapter = new ImageListAdapter(this, imageLayout, dynamic);
            imageAdapter.setDividerResId(R.drawable.shape_divider_h_tran_view);
            imageNumView.setVisibility(View.GONE);

            RequestBuilder<Drawable> builder = Glide.with(DynamicDetailsActivity.this.getActivity())
                    .load(dynamic.photo);
            builder.thumbnail(0.1F);
            builder.apply(ImageOptions.avatarOptions()).into(avatar);

            nameView.setText(dynamic.nickname);
            contentView.setText(dynamic.content);
            //如果内容为空则隐藏
            contentView.setVisibility(TextUtils.isEmpty(dynamic.content) ? View.GONE : View.VISIBLE);
            commentView.setText(String.valueOf(dynamic.comments_count));
            userInfoView.setAge(dynamic.age);
            userInfoView.setSex(dynamic.gender);
            userInfoView.setLevelIcon(dynamic.user_level, true);
            addressView.setText(dynamic.time);
            // The free icon is hidden only on the user's own posts; otherwise it keeps whatever
            // visibility the layout gives it.
            if (UserStore.getInstance().isCurrentUser(dynamic.ltid)) {
                freeIcon.setVisibility(View.GONE);
            }

            // Type "2" selects the video layout; every other type, including null, goes to the
            // image grid.
            if (TextUtils.equals(dynamic.type, "2")) {
                imageLayout.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);

                // Only the first media entry is used as the video source; an empty media list
                // hides the video area.
                if (!dynamic.media.isEmpty()) {
                    final String firstMedia = dynamic.media.get(0);

                    RequestBuilder<Drawable> builder2 = Glide.with(DynamicDetailsActivity.this.getActivity())
                            .load(dynamic.cover_url);
                    builder2.thumbnail(0.1F);
                    builder2.apply(ImageOptions.defaultOptions()).into(videoCover);

                    videoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityNavigator.startActivity(DynamicDetailsActivity.this.getActivity(),
                                    VideoPlayActivity.newIntent(DynamicDetailsActivity.this.getActivity(),
                                            firstMedia, dynamic.cover_url));
                        }
                    });
                } else {
                    videoView.setVisibility(View.GONE);
                }
            } else {
                // For non-video posts, media holds the image URLs laid out by bindImages.
                bindImages(dynamic.media);

                imageLayout.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
            }

            updateLike(dynamic);
            // The listener captures this Dynamic, so toggleLike updates the same object that
            // updateLike reads.
            likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLike(dynamic);
                }
            });
        }

        /**
         * One image is laid out in a single column with item weight 185; any other count uses
         * three columns with weight 38. An empty list hides the layout, and in every case the
         * count text is set while the count view stays hidden.
         */
        private void bindImages(List<String> images) {
            int imgSize = images.size();

            // Old image views are removed first so that binding again does not stack a second set
            // of images.
            imageLayout.removeAllViews();
            imageLayout.setVisibility(imgSize == 0 ? View.GONE : View.VISIBLE);

            if (imgSize == 1) {
                imageAdapter.setColumnCount(1);
                imageAdapter.setItemWeight(185F);
                imageAdapter.addItems(images);
                imageNumView.setVisibility(View.GONE);
            } else {
                imageAdapter.setColumnCount(3);
                imageAdapter.setItemWeight(38F);
                imageAdapter.addItems(images);
                imageNumView.setVisibility(View.GONE);
            }

            // refresh comes after the column, weight and size settings so that they apply to the
            // items added above.
            imageAdapter.setAdjustSize(true);
            imageAdapter.refresh();

            imageNumView.setText(String.valueOf(imgSize));
        }

        /**
         * Image grid for the header; it keeps the post so a click can pass the whole media list to
         * the viewer.
         */
        private class ImageListAdapter extends SelectableItemGroup<String> {

            final DetailsHeaderHolder headerHolder;
            final Dynamic dynamic;

            ImageListAdapter(DetailsHeaderHolder headerHolder, LinearLayout anchorView, Dynamic dynamic) {
                super(anchorView);
                this.headerHolder = headerHolder;
                this.dynamic = dynamic;
            }

            @Override
            public ItemHolder createItemHolder(ViewGroup parent) {
                // Each grid cell is inflated from item_image and bound through ImageViewHolder.
                return new ImageViewHolder(this, parent, R.layout.item_image);
            }

            private class ImageViewHolder extends ItemHolder<String> {

                final ImageListAdapter adapter;

                ImageViewHolder(ImageListAdapter adapter, ViewGroup parent, int resId) {
                    super(parent, resId);
                    this.adapter = adapter;
                }

                @Override
                public void bind(String data) {
                    super.bind(data);

                    ImageView imageView = (ImageView) findView(R.id.iv_image);

                    RequestBuilder<Drawable> builder = Glide.with(DynamicDetailsActivity.this.getActivity()).load(data);
                    builder.thumbnail(0.1F);
                    builder.apply(ImageOptions.defaultOptions()).into(imageView);

                    // A new listener is set on each bind and holds this holder, so the position is
                    // read when the click happens.
                    imageView.setOnClickListener(new ImageClickListener(this));
                }

                private class ImageClickListener implements View.OnClickListener {

                    final ImageViewHolder holder;

                    ImageClickListener(ImageViewHolder holder) {
                        this.holder = holder;
                    }

                    @Override
                    public void onClick(View v) {
                        // Opens BigImagesActivity with every media URL and the tapped position, so
                        // the viewer starts at the image that was tapped; for example, tapping the
                        // third image passes position 2.
                        Activity activity = DynamicDetailsActivity.this.getActivity();
                        ActivityNavigator.startActivity(activity,
                                BigImagesActivity.newIntent(DynamicDetailsActivity.this.getActivity(),
                                        holder.adapter.dynamic.media, holder.position));
                    }
                }
            }
        }
    }

    /**
     * Comment box and send button; replyCid decides which comment a new post answers.
     */
    private class CommentInput extends ActivityHolder {

        private AppCompatEditText commentEdit = (AppCompatEditText) findView(R.id.et_comment_content);
        private ImageView sendView = (ImageView) findView(R.id.iv_send);

        /**
         * Null at first, set by setReplyTarget and reset to "" after a successful post; it is
         * passed unchanged to addComment.
         */
        private String replyCid;
        private Comment comment;

        CommentInput(Activity activity) {
            super(activity);

            initSendClick();
        }

        void initSendClick() {
            sendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // replyCid is read at click time, so the reply target is whichever comment row
                    // was tapped last.
                    sendComment(getOuter().dynamic.id, replyCid);
                }
            });
        }

        /**
         * Called from a comment row tap. It sets the hint to "<replay>:nickname", clears any draft
         * and shows the keyboard on the edit box.
         */
        void setReplyTarget(Comment comment) {
            this.comment = comment;
            this.replyCid = comment.cid;

            commentEdit.setHint(String.format("%s:%s",
                    DynamicDetailsActivity.this.getString(R.string.replay), comment.nickname));
            commentEdit.setText(null);
            KeyboardUtils.showKeyboard(DynamicDetailsActivity.this.getActivity(), commentEdit);
        }

        String getContent() {
            return commentEdit.getEditableText().toString();
        }

        private void sendComment(final String dynamicId, String replyCid) {
            // Only fully empty text is rejected with a toast; text that is only spaces is still
            // sent.
            if (TextUtils.isEmpty(getContent())) {
                ToastUtils.show(DynamicDetailsActivity.this.getActivity(), R.string.input_comment_content);
            } else {
                // The loading dialog is handed to BaseObserver together with the activity for the
                // length of the request.
                final MessageDialog dialog = DialogFactory.showLoadingDialog(DynamicDetailsActivity.this.getActivity());
                ApiClient.getInstance().getApiService().addComment(dynamicId, replyCid, getContent())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver<Object>(DynamicDetailsActivity.this.getActivity(), dialog) {
                            @Override
                            public void onSuccess(Object data) {
                                // After posting, the input goes back to commenting on the post
                                // itself, and resetAndLoad reloads from page 0 so the new comment
                                // shows up.
                                CommentInput.this.replyCid = "";

                                commentEdit.setHint(R.string.input_comment_hint);
                                commentEdit.setText(null);
                                KeyboardUtils.hideKeyboard(DynamicDetailsActivity.this.getActivity(), commentEdit);

                                resetAndLoad();
                            }
                        });

            }
        }

        /**
         * Gives the send listener access to the enclosing activity and its dynamic field.
         */
        final DynamicDetailsActivity getOuter() {
            return DynamicDetailsActivity.this;
        }
    }


    /**
     * Comment list adapter for EasyRecyclerView; every row is a CommentViewHolder.
     */
    private class CommentAdapter extends RecyclerArrayAdapter<Comment> {

        CommentAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder<Comment> OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new CommentViewHolder(parent);
        }
    }

    /**
     * Holder for one comment row. RecyclerView reuses it, so setData rebinds every view and
     * listener each time.
     */
    private class CommentViewHolder extends BaseViewHolder<Comment> {
        private SelectableItemGroup<Comment> replyAdapter;
        //回复列表
        private LinearLayout replyLayout = (LinearLayout) $(R.id.ll_replay_view);
        private CircleImageView avatar = (CircleImageView) $(R.id.iv_face);
        private TextView nameView = (TextView) $(R.id.tv_name);
        private TextView contentView = (TextView) $(io.rong.imkit.R.id.tv_content);
        private TextView timeView = (TextView) $(R.id.tv_time);
        private UserInfoView userInfoView = (UserInfoView) $(R.id.user_info_view);

        CommentViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_comment);
        }

        @Override
        public void setData(final Comment data) {
            super.setData(data);
            RequestBuilder<Drawable> builder = Glide.with(getContext()).load(data.photo);
            builder.thumbnail(0.1F);
            builder.apply(ImageOptions.avatarOptions()).into(avatar);
            nameView.setText(data.nickname);
            contentView.setText(data.content);
            timeView.setText(data.time);
            userInfoView.setAge(data.age);
            userInfoView.setSex(data.gender);
            userInfoView.setLevelIcon(data.user_level, true);

            // A fresh reply group is built over replyLayout on each setData call.
            replyAdapter = new SelectableItemGroup<Comment>(replyLayout) {

                @Override
                public ItemHolder createItemHolder(ViewGroup parent) {
                    return new ItemHolder<Comment>(parent, R.layout.item_replay) {
                        @Override
                        public void bind(Comment reply) {
                            super.bind(reply);

                            TextView nameView = (TextView) findView(R.id.tv_name);
                            TextView contentView = (TextView) findView(io.rong.imkit.R.id.tv_content);

                            nameView.setText(String.format("%s：", reply.nickname));
                            contentView.setText(reply.content);

                            // 第三条位置显示回复总数
                            if (position == 2) {
                                // The third slot no longer shows a reply: its name is hidden and
                                // its text becomes comment_num filled with reply_count. For
                                // example, with 7 replies the third line shows the total of 7
                                // instead of the third reply's text.
                                nameView.setVisibility(View.GONE);
                                contentView.setText(String.format(
                                        DynamicDetailsActivity.this.getString(R.string.comment_num),
                                        String.valueOf(data.reply_count)));
                            } else {
                                nameView.setVisibility(View.VISIBLE);
                            }
                        }
                    };
                }
            };

            // The reply area shows only when reply_count is above 0.
            replyLayout.setVisibility(data.reply_count > 0 ? View.VISIBLE : View.GONE);

            replyAdapter.clearItems();
            // At most three reply rows are shown: with a reply_count of 3 or more, the first three
            // replies are used (the third one shows the total); with fewer, all of them are used.
            if (data.reply_count >= 3) {
                replyAdapter.addItems(data.replies.subList(0, 3));
            } else {
                replyAdapter.addItems(data.replies);
            }
            replyAdapter.refresh();

            // Tapping the reply area opens CommentReplayActivity for this comment.
            replyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.startActivity(
                            (Context) getContext(),
                            CommentReplayActivity.newIntent(getContext(), data)
                    );
                }
            });


            // Tapping the row makes this comment the target of the next post from the input box.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    content.commentInput.setReplyTarget(data);
                }
            });
            //点击用户头像
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the avatar opens the commenter's profile by their ltid.
                    ActivityNavigator.startPersonalDetailsActivity(getContext(), data.ltid);
                }
            });
        }
    }
}
