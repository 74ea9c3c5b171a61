/*
 * Keeps a static stack of Activity instances so code can find, finish or check screens by class
 * and close all of them at once. pushActivity creates the stack lazily, so it must run before any
 * finish or find method. Finishing one activity removes it from the stack before calling finish on
 * it.
 */
package com.common.app.helper;

import android.app.Activity;
import android.content.Context;

import com.common.app.common.base.BaseActivity;

import java.util.Stack;

//以栈管理Activity
public class ActivityStackManager {

    /**
     * Shared through the static field; holds activities in push order, oldest at index 0.
     */
    private static Stack<Activity> activityStack;
    private static ActivityStackManager instance;

    private ActivityStackManager() {
    }

    private void finishAllActivities() {
        // Finishes each entry in push order, skipping null slots, then empties the stack.
        int size = activityStack.size();
        for (int i = 0; i < size; i++) {
            if (null != activityStack.get(i)) {
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    public static ActivityStackManager getInstance() {
        if (instance == null) {
            instance = new ActivityStackManager();
        }
        return instance;
    }

    //退出应用程序
    public void exitApp(Context context) {
        // Any exception raised while finishing is printed and swallowed, so the call never throws.
        try {
            finishAllActivities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pushActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    public void finishActivity(Activity activity) {
        // 不为空才结束，防止因为finishActivity(null)结束了其他Activity
        if (null != activity) {
            // 先在堆栈中移除
            activityStack.remove(activity);
            activity.finish();
        }
    }

    public <T extends BaseActivity> void finishActivityOfType(Class<T> type) {
        // 不为空才结束，防止因为finishActivity(null)结束了其他Activity
        Activity activity = findActivity(type);
        if (null != activity) {
            // 先在堆栈中移除
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 寻找指定的Activity
     *
     * @param type 指定的Activity
     */
    public <T extends BaseActivity> Activity findActivity(Class<T> type) {
        // Compares exact classes, so a subclass of type does not match; when several instances
        // exist the earliest pushed is returned, and null when none is found.
        Activity activity = null;
        for (Activity activityInStack : activityStack) {
            // 能找到就退出循环，找不到就执行到循环结束
            if (activityInStack.getClass() == type) {
                activity = activityInStack;
                break;
            }
        }
        return activity;
    }

    public <T extends BaseActivity> boolean isActivityAlive(Class<T> type) {
        Activity activity = findActivity(type);
        // Also false once the activity is finishing or destroyed, even while it is still in the
        // stack.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
