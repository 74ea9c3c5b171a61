/*
 * Callback through which the room message list hands over a tapped user.
 */
package com.common.app.ui.live.broadcast;

import com.common.app.network.response.Anchor;

public interface OnLookUserListener {
    void onLookUser(Anchor anchor);
}
