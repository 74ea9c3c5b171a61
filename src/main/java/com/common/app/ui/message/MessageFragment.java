/*
 * Message tab screen. It has a title bar with a group-send button, an embedded RongIM conversation
 * list, and handlers for clicks on that list. The server's MyInfo is stored in UserStore and also
 * decides whether the group-send button shows. The conversation with target id "1001010010" is
 * pinned on start and treated apart in the click handlers: it keeps RongIM's default open
 * behaviour and cannot be deleted. The list listener is registered through a static RongIM setter,
 * so it is set again in initView, onResume and whenever the fragment is unhidden. Pending MyInfo
 * requests are disposed in onDestroyView.
 */
package com.common.app.ui.message;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.common.base.BaseFragment;
import com.common.app.common.base.ViewToolbarHelper;
import com.common.app.common.widget.CommonDialog;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.StatusBarHelper;
import com.common.app.im.ImHelper;
import com.common.app.im.MessageListFragment;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.MyInfo;
import com.common.app.ui.App;
import com.mobi.ensugar.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.UriFragment;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import base.util.log.Logger2;

import java.util.List;

public class MessageFragment extends BaseFragment {

    /**
     * Created in bindViews. fetchMyInfo's success handler reads its massButton, so it must exist
     * before a MyInfo result arrives.
     */
    private TitleHolder headerHolder;

    /**
     * Holds the fetchMyInfo subscriptions. Clearing it in onDestroyView disposes them, so a late
     * response does not reach headerHolder after the views are gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void bindViews(View rootView) {
        headerHolder = new TitleHolder(rootView);
    }

    @Override
    protected void initView() {
        fetchMyInfo();

        // Pins that conversation to the top of the list. Both success and failure are only logged.
        RongIM.getInstance().setConversationToTop(Conversation.ConversationType.PRIVATE,
                "1001010010", true, true, new RongIMClient.ResultCallback<Boolean>() {
                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Logger2.a("im customer to onError:" + errorCode.getMessage());

                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        Logger2.a("im customer to success");
                    }
                });

        setConversationListListener();
    }

    /**
     * The fragment may be hidden and shown rather than recreated. Each time it becomes visible
     * again, the anchor flag is fetched again and the list listener is reinstalled.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            fetchMyInfo();
            setConversationListListener();
        }
    }

    /**
     * Each success overwrites the user info in UserStore and shows the group-send button only when
     * isAnchor() is true.
     */
    private void fetchMyInfo() {
        ApiClient.getInstance()
                .getApiService()
                .getMyInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable d) {
                        disposables.add(d);
                    }
                })
                .subscribe(new BaseObserver<MyInfo>() {
                    @Override
                    public void onSuccess(MyInfo o) {
                        UserStore.getInstance().updateInfo(o);
                        headerHolder.massButton.setVisibility(o.isAnchor() ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /**
     * Builds the toolbar and, at the end of its constructor, embeds the conversation list. Both
     * therefore happen during bindViews.
     */
    private class TitleHolder extends ViewToolbarHelper {

        private TextView massButton;

        TitleHolder(View rootView) {
            super(rootView);

            addStartAction(getActivity(), createPlainTextView(getActivity(),
                    getString2(R.string.message), 27, R.color.color_white), null);

            massButton = createDrawableTextView(R.drawable.mass);
            addEndAction(getActivity(),
                    massButton,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityNavigator.startActivity(getActivity(), GroupSendActivity.newIntent(getActivity()));
                        }
                    });
            // The button stays hidden until a MyInfo response reports an anchor.
            massButton.setVisibility(View.GONE);

            StatusBarHelper.adjustToolbar(getActivity(), toolbar);

            initConversationList();
        }

        void initConversationList() {
            UriFragment uriFragment = new MessageListFragment();

            Uri uri = Uri.parse("rong://" + getContext2().getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversationlist")
                    .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                    .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
                    .build();

            uriFragment.setUri(uri);

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // replace, rather than add, means a second call swaps the list fragment instead of
            // stacking another on top.
            transaction.replace(R.id.rong_container, uriFragment);
            transaction.commit();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message;
    }


    /**
     * This callback and removeCallback below only log their outcomes. No UI reacts to a failed
     * delete.
     */
    private RongIMClient.OperationCallback deleteCallback = new RongIMClient.OperationCallback() {
        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
            Logger2.a("delete message onError:" + errorCode.getValue());
        }

        @Override
        public void onSuccess() {
            Logger2.a("delete message onSuccess");
        }
    };

    private RongIMClient.ResultCallback<Boolean> removeCallback = new RongIMClient.ResultCallback<Boolean>() {
        @Override
        public void onSuccess(Boolean aBoolean) {
            Logger2.a("delete message result onSuccess:" + aBoolean);
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {
            Logger2.a("delete message result onError:" + errorCode.getValue());
        }
    };

    /**
     * Asks for confirmation, then does two independent RongIM calls. It deletes up to the latest
     * 100 messages on the server and removes the local conversation. Nothing happens without an
     * attached activity.
     */
    private void deleteConversation(final String targetId) {
        if (getActivity() != null) {
            new CommonDialog.CommonDialogBuilder(getActivity())
                    .setMessage(App.getInstance().getString(R.string.chat_list_remove))
                    .setConfirmListener(new CommonDialog.CommonDialogListener() {
                        @Override
                        public void onClick(CommonDialog dialog, View v) {
                            // An oldest message id of -1 starts from the newest message, so at
                            // most the 100 most recent messages are fetched and passed to the
                            // remote delete. If the fetch fails, nothing is deleted remotely.
                            RongIM.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE,
                                    targetId,
                                    -1,
                                    100, new RongIMClient.ResultCallback<List<Message>>() {
                                        @Override
                                        public void onSuccess(List<Message> messages) {
                                            RongIM.getInstance().deleteRemoteMessages(Conversation.ConversationType.PRIVATE,
                                                    targetId,
                                                    messages.toArray(new Message[0]),
                                                    deleteCallback);
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode errorCode) {

                                        }
                                    });

                            // Runs right after the history request is issued and does not wait for
                            // the fetch or the remote delete.
                            RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, targetId, removeCallback);
                        }
                    })
                    .create().show();
        }

    }

    /**
     * In every handler, returning true tells RongIM the event is handled and skips its default
     * action. Returning false lets RongIM proceed as usual.
     */
    private void setConversationListListener() {
        RongIM.setConversationListBehaviorListener(new RongIM.ConversationListBehaviorListener() {
            @Override
            public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
                ImHelper.refreshUserInfo(uiConversation.getConversationTargetId());

                // The pinned conversation falls through to RongIM's own conversation screen. Every
                // other conversation opens through ImHelper.startChat with its title and an empty
                // last argument.
                if (TextUtils.equals(uiConversation.getConversationTargetId(), "1001010010")) {
                    return false;
                }

                ImHelper.startChat(view, uiConversation.getConversationTargetId(),
                        uiConversation.getUIConversationTitle(),
                        "");

                return true;
            }

            @Override
            public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
                // A long press is always consumed. Only conversations other than the pinned one
                // offer deletion.
                if (!TextUtils.equals(uiConversation.getConversationTargetId(), "1001010010")) {
                    deleteConversation(uiConversation.getConversationTargetId());
                }

                return true;
            }

            @Override
            public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String s) {
                // The pinned target's avatar keeps RongIM's default handling. Any other avatar
                // opens that user's details page.
                if (TextUtils.equals(s, "1001010010")) {
                    return false;
                }

                ActivityNavigator.startPersonalDetailsActivity(context, s);

                return true;
            }

            @Override
            public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String s) {
                // Long presses on avatars are consumed and do nothing.
                return true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Pending requests are disposed before the base class tears down the view.
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume because another screen may have set its own global list listener in
        // the meantime.
        setConversationListListener();
    }
}
