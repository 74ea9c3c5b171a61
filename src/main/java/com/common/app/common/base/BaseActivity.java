/*
 * Base activity that registers each instance with ActivityStackManager on create and removes it on
 * destroy, wraps the base context through LocaleHelper, and reports resume and pause to
 * MobclickAgent. A BarrageManager is created only when isWindowControllerEnabled returns true and
 * the user is logged in at creation time, and every later lifecycle call null-checks it. onDestroy
 * also drops any EventBus registration and keyboard listener, so subclasses can register either
 * without removing them themselves. The toolbar home button goes through onNavigateBack, which
 * subclasses may override.
 */
package com.common.app.common.base;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.common.app.helper.ActivityStackManager;
import com.common.app.account2.UserStore;
import com.common.app.im.CallManager;
import com.common.app.helper2.LocaleHelper;
import com.common.app.ui.App;
import com.common.app.widget.online.KeyboardHeightListener;
import com.common.app.window.BarrageManager;
import com.mobi.ensugar.R;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import base.util.log.Logger2;

public abstract class BaseActivity extends AppCompatActivity implements KeyboardHeightListener.KeyboardStateCallback {

    /**
     * Paging state for subclasses; it is only declared here, with pageIndex starting at 0.
     */
    protected boolean hasMore;
    protected int pageIndex = 0;

    private BarrageManager barrageManager;

    private KeyboardHeightListener keyboardHeightListener;

    private void initWindowController() {
        this.barrageManager = new BarrageManager(this);
    }


    /**
     * FLAG_SECURE blocks screenshots and screen recording of this window.
     */
    protected void disableScreenshots() {
        //关闭屏幕截图功能
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    protected void onNavigateBack() {
        onBackPressed();
    }

    public void replaceFragment(int containerId, Fragment fragment) {
        // commitAllowingStateLoss lets the swap run after onSaveInstanceState without throwing,
        // but the change can be lost if the activity is later restored.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    /**
     * Subclasses return false to skip the BarrageManager; this is read only once, in onCreate.
     */
    protected boolean isWindowControllerEnabled() {
        return true;
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup in the activity goes through the locale-wrapped context.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public void onKeyboardShown(int keyboardHeight) {
        Logger2.debug("onSoftKeyboardOpened:" + keyboardHeight);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStackManager.getInstance().pushActivity(this);
        // Login state is read only here, so logging in while this activity is alive does not give
        // it a BarrageManager.
        if (isWindowControllerEnabled() && UserStore.getInstance().isLoggedIn()) {
            initWindowController();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (barrageManager != null) {
            barrageManager.release();
        }
        ActivityStackManager.getInstance().finishActivity(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Set only if a subclass called initKeyboardHeightListener.
        if (keyboardHeightListener != null)
            keyboardHeightListener.removeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onNavigateBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (barrageManager != null)
            barrageManager.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (barrageManager != null)
            barrageManager.resume();

        // Each resume schedules CallManager.launchPendingCall with this activity 1000 ms later
        // through App.getHelper().
        App.getHelper().postDelayed(new Runnable() {
            @Override
            public void run() {
                CallManager.launchPendingCall(getSelf());
            }
        }, 1000L);
    }

    @Override
    public void onKeyboardHidden() {
        Logger2.debug("onSoftKeyboardClosed");
    }

    /**
     * Needs a view with id rootLayout in the current content, so call it after setContentView;
     * onDestroy removes the listener again.
     */
    protected void initKeyboardHeightListener() {
        keyboardHeightListener = new KeyboardHeightListener(findViewById(R.id.rootLayout));
        keyboardHeightListener.addListener(this);
    }

    /**
     * Returns this; it lets the anonymous Runnable in onResume name the activity, where a bare
     * this would mean the Runnable.
     */
    public BaseActivity getSelf() {
        return this;
    }

    public BaseActivity getActivity() {
        return this;
    }

    /**
     * Hides the soft keyboard from the focused view, if any.
     */
    protected void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

}
