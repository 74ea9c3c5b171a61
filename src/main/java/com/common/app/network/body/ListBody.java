/*
 * Paging request body that turns a zero-based page index into an item offset, using a page size of
 * 20.
 */
package com.common.app.network.body;

import com.common.app.network.base.BaseBody;

public class ListBody extends BaseBody {
    public int offset;
    public int limit = 20;

    public ListBody(int offset) {
        // The limit initializer runs before this constructor body, so page 2 gives offset 2 * 20 =
        // 40 and page 0 gives offset 0.
        this.offset = offset * limit;
    }
}
