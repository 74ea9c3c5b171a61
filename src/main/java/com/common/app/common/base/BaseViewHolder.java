/*
 * Holds a root view and resolves child views and the context through it; the three finders all
 * call rootView.findViewById and the three context getters all return rootView.getContext().
 */
package com.common.app.common.base;

import android.content.Context;
import android.view.View;

public abstract class BaseViewHolder {
    public View rootView;

    public BaseViewHolder(View rootView) {
        this.rootView = rootView;
    }

    protected <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    protected <T extends View> T findChildView(int id) {
        return rootView.findViewById(id);
    }

    protected <T extends View> T findView(int id) {
        return findChildView(id);
    }

    public Context getContext2() {
        return rootView.getContext();
    }

    public Context getContext() {
        return getContext2();
    }

    public Context getViewContext() {
        return getContext2();
    }

    /**
     * Resolves the string through the root view's context, so it follows that context's locale and
     * configuration.
     */
    protected String getString2(int resId) {
        return getContext2().getString(resId);
    }
}
