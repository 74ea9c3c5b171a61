/*
 * Callback for the view a paging layout manager has settled on.
 */
package com.common.app.ui.anchor;

import android.view.View;

public interface OnViewPagerListener {
    void onPageSelected(View view);
}
