/*
 * onCreate creates the four tab fragments, reuses any the fragment manager restored under the tags
 * "tab0" to "tab3", adds the rest hidden, and then shows the home tab. showTab hides the current
 * tab and shows the chosen one in a single transaction. The release popup calls back into
 * onReleaseLive, onReleaseParty and onReleaseDynamic. The first two fetch the user's room through
 * openMyRoom and open the matching screen. AutoCallScheduler is paused and resumed with the
 * activity, and EventBus delivers the login-elsewhere event to onEvent.
 */
package com.common.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.common.base.BaseActivity;
import com.common.app.event.EventMessage;
import com.common.app.gift.ReleaseAnchorPopup;
import com.common.app.helper.ActivityNavigator;
import com.common.app.helper.ToastUtils;
import com.common.app.live.state.LiveTabFragment;
import com.common.app.location.LocationHelper;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Room;
import com.common.app.ui.community.topic.PublishActivity;
import com.common.app.ui.feed.HomeFragment;
import com.common.app.ui.live.broadcast.AnchorOpenLiveActivity;
import com.common.app.ui.live.party.OpenPartyLiveActivity;
import com.common.app.ui.match.MatchAnchorActivity;
import com.common.app.ui.message.MessageFragment;
import com.common.app.ui.profile.UserProfileFragment;
import com.common.app.ui.profile.WomanProfileFragment;
import com.common.app.window.AutoCallScheduler;
import com.mobi.ensugar.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The home screen: hosts the main tabs (home, live, messages, profile) and switches between them by
 * show/hide, so each tab's onHiddenChanged reloads it. Beside the tabs it opens heart match and the
 * publish menu (going live, a party room, a post). It also runs the pending-call poll and the
 * location updates, and sends the user to login when the account is used on another device.
 */
public class MainActivity extends BaseActivity implements ReleaseAnchorPopup.OnReleaseClickListener {

    /**
     * Slot i matches tabViews[i] and the fragment tag "tab" + i: home, live, messages, profile.
     */
    private final Fragment[] tabs = new Fragment[4];
    private TextView[] tabViews;
    /**
     * -1 means no tab is shown yet, so the first showTab has nothing to hide.
     */
    private int current = -1;
    private AutoCallScheduler autoCallScheduler;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabViews = new TextView[]{findViewById(R.id.tab_home), findViewById(R.id.tab_live),
                findViewById(R.id.tab_message), findViewById(R.id.tab_mine)};
        for (int i = 0; i < tabViews.length; i++) {
            final int index = i;
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        findViewById(R.id.tab_match).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startActivity(MainActivity.this, MatchAnchorActivity.getStartIntent(MainActivity.this));
            }
        });
        findViewById(R.id.tab_release).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReleaseAnchorPopup.show(v, MainActivity.this);
            }
        });
        tabs[0] = new HomeFragment();
        tabs[1] = new LiveTabFragment();
        tabs[2] = new MessageFragment();
        // The profile fragment is chosen by the user's sex when the activity is created, not when
        // the tab is shown.
        tabs[3] = UserStore.getInstance().isFemale()
                ? WomanProfileFragment.newInstance(true) : UserProfileFragment.newInstance(true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            // After a recreation the fragment manager already holds the old tabs. Reusing them by
            // tag avoids adding a duplicate set, and the fresh instances made above are discarded.
            Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (restored != null) {
                tabs[i] = restored;
                transaction.hide(restored);
            } else {
                transaction.add(R.id.main_container, tabs[i], "tab" + i).hide(tabs[i]);
            }
        }
        // commitNow attaches every tab before showTab runs its own transaction on them.
        transaction.commitNow();
        // current is -1 here, even after a recreation, so the home tab is shown and all restored
        // tabs stay hidden.
        showTab(0);

        EventBus.getDefault().register(this);
        autoCallScheduler = new AutoCallScheduler(this);
        autoCallScheduler.start(0);
        new LocationHelper(this).startLocationUpdates();
    }

    private void showTab(int index) {
        // Tapping the selected tab again does nothing, so its fragment is not shown a second time.
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(tabs[current]);
            tabViews[current].setSelected(false);
        }
        transaction.show(tabs[index]).commitNow();
        tabViews[index].setSelected(true);
        current = index;
    }

    @Override
    public void onReleaseLive() {
        // The room lists take 0 for solo rooms and -1 for party rooms.
        openMyRoom(0);
    }

    @Override
    public void onReleaseParty() {
        openMyRoom(-1);
    }

    @Override
    public void onReleaseDynamic() {
        ActivityNavigator.startActivity(this, PublishActivity.createIntent(this, "publish_image"));
    }

    /**
     * The type goes to getMyRoom as is. -1 opens the party screen and any other value opens the
     * solo live screen. Passing this as the context makes BaseObserver show errors against the
     * activity.
     */
    private void openMyRoom(final int type) {
        ApiClient.getInstance().getApiService().getMyRoom(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Room>(this) {
                    @Override
                    public void onSuccess(Room room) {
                        ActivityNavigator.startActivity(MainActivity.this, type == -1
                                ? OpenPartyLiveActivity.getOpenPartyIntent(MainActivity.this, room)
                                : AnchorOpenLiveActivity.newIntent(MainActivity.this, room));
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pending-call poll runs only while the home screen is in the foreground.
        autoCallScheduler.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        autoCallScheduler.pause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        // Only this event name is handled. The user sees a toast, the login screen opens, and this
        // screen closes.
        if ("login_status_other_device".equals(message.name)) {
            ToastUtils.showToast(this, R.string.login_other_device);
            ActivityNavigator.startLoginActivity();
            finish();
        }
    }
}
