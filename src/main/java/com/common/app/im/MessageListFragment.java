/*
 * Conversation list fragment with an extra header row, a MessageEntryHolder, whose red markers are
 * refreshed on resume and on EventBus events. It registers with EventBus in onCreate and
 * unregisters in onDestroy, and it handles events on the main thread. A login event restores the
 * list UI, while push events refresh the system, look or call marker, or all three at once.
 */
package com.common.app.im;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.common.app.event.EventMessage;
import com.common.app.ui.message.MessageEntryHolder;
import com.mobi.ensugar.R;

import io.rong.imkit.fragment.ConversationListFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import base.util.log.Logger2;

public class MessageListFragment extends ConversationListFragment {

    private MessageEntryHolder headerView;

    @SuppressLint("InflateParams")
    @Override
    protected List<View> onAddHeaderView() {
        // The header is appended after any headers the base class supplies. It is inflated with a
        // null parent, so the layout params on its root are not applied.
        List<View> list = super.onAddHeaderView();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_message_head, null);
        headerView = new MessageEntryHolder(view);
        list.add(view);
        return list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered checks prevent registering twice or unregistering a subscriber that is
        // not registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage event) {
        // Other names, such as push_dynamic_message, are ignored. headerView is used without a
        // null check, so these cases rely on onAddHeaderView having run.
        switch (event.name) {
            case "login_refresh_im":
                Logger2.a("im connect login success refresh im list data");
                onRestoreUI();
                break;
            case "push_system_message":
                headerView.refreshSystemRed();
                break;
            case "push_look_message":
                headerView.refreshLookRed();
                break;
            case "push_call_message":
                headerView.refreshCallRed();
                break;
            case "push_refresh_message":
                headerView.refreshSystemRed();
                headerView.refreshLookRed();
                headerView.refreshCallRed();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // All three markers are refreshed on every resume, which picks up counts changed while the
        // list was hidden.
        headerView.refreshSystemRed();
        headerView.refreshLookRed();
        headerView.refreshCallRed();
    }
}
