/*
 * Controls two fixed items in a toolbar's menu, showing each one only when it has a title or an
 * icon and hiding it otherwise.
 */
package com.common.app.common.base;

import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.mobi.ensugar.R;

public class ToolbarMenuItems {

    public MenuItem firstItem;
    public MenuItem secondItem;

    /**
     * The menu must already contain menu_item_one and menu_item_two; otherwise findItem returns
     * null and updateItems throws on the first call.
     */
    public ToolbarMenuItems(Toolbar toolbar) {
        firstItem = toolbar.getMenu().findItem(R.id.menu_item_one);
        secondItem = toolbar.getMenu().findItem(R.id.menu_item_two);
    }

    public void setTitle(CharSequence title) {
        updateItems(title, 0, null, 0);
    }

    public void setTitleAndIcon(CharSequence title, int iconRes) {
        updateItems(title, iconRes, null, 0);
    }

    public void updateItems(CharSequence firstTitle, int firstIconRes, CharSequence secondTitle, int secondIconRes) {
        // An item is hidden only when its title is null or empty and its icon id is 0 or less; for
        // example setTitle("Save") shows the first item with icon id 0 and hides the second.
        if (TextUtils.isEmpty(firstTitle) && firstIconRes <= 0) {
            firstItem.setVisible(false);
        } else {
            firstItem.setVisible(true);
            firstItem.setIcon(firstIconRes);
            firstItem.setTitle(firstTitle);
        }

        if (TextUtils.isEmpty(secondTitle) && secondIconRes <= 0) {
            secondItem.setVisible(false);
        } else {
            secondItem.setVisible(true);
            secondItem.setIcon(secondIconRes);
            secondItem.setTitle(secondTitle);
        }
    }
}
