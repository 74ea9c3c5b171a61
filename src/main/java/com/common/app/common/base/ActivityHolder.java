/*
 * Abstract base that keeps an Activity and looks up views in its content; all three lookup methods
 * end in the same Activity.findViewById call, typed to whatever View subclass the caller assigns
 * to.
 */
package com.common.app.common.base;

import android.app.Activity;
import android.view.View;

public abstract class ActivityHolder {
    protected Activity activity;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }

    protected <T extends View> T findViewById(int id) {
        return activity.findViewById(id);
    }

    protected <T extends View> T findChildView(int id) {
        return activity.findViewById(id);
    }

    protected <T extends View> T findView(int id) {
        return findChildView(id);
    }
}
