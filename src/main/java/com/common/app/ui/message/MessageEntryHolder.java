/*
 * Binds the row of message entries at the top of the message screen. Clicking the system,
 * call-record and look-me entries each opens its own activity. Each entry also has a count badge,
 * filled from UserStore counters when the owner calls the matching refresh method.
 */
package com.common.app.ui.message;

import android.view.View;
import android.widget.TextView;

import com.common.app.account2.UserStore;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.helper.ActivityNavigator;
import com.mobi.ensugar.R;

public class MessageEntryHolder extends BaseViewHolder {

    private View systemMessageView;
    private View callMessageView;
    private TextView systemRedDot;
    private View lookMeView;
    private TextView lookRedDot;
    private TextView callRedDot;

    public MessageEntryHolder(View rootView) {
        super(rootView);

        systemMessageView = findViewById(R.id.ll_system_message);
        callMessageView = findViewById(R.id.ll_call_message);
        systemRedDot = (TextView) findViewById(R.id.tv_system_red);
        lookMeView = findViewById(R.id.ll_look_me);
        lookRedDot = (TextView) findViewById(R.id.tv_look_red);
        callRedDot = (TextView) findViewById(R.id.tv_call_red);

        // Only click handling is set up here. The badges keep their layout state until a refresh
        // method runs.
        bindClicks();
    }

    private void bindClicks() {
        systemMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.startActivity(getContext2(), SystemMessageActivity.newIntent(getContext2()));
            }
        });

        callMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.startActivity(getContext2(), CallRecordActivity.newIntent(getContext2()));
            }
        });

        lookMeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.startActivity(getContext2(), LookMeActivity.newIntent(getContext2()));
            }
        });
    }

    /**
     * A positive count shows the badge, and anything above 99 is capped as text: 5 shows "5", 150
     * shows "99+". Zero or a negative count hides the badge with GONE, so it takes no space.
     */
    private void setBadge(TextView badge, int count) {
        if (count > 0) {
            badge.setVisibility(View.VISIBLE);
            badge.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    /**
     * Each refresh reads the stored count at call time and does not follow later changes, so
     * callers must refresh again after the counter changes.
     */
    public void refreshCallRed() {
        int count = UserStore.getInstance().getPushCallMessage();
        setBadge(callRedDot, count);
    }

    public void refreshLookRed() {
        int count = UserStore.getInstance().getPushLookMessage();
        setBadge(lookRedDot, count);
    }

    public void refreshSystemRed() {
        int count = UserStore.getInstance().getPushSystemMessage();
        setBadge(systemRedDot, count);
    }
}
