package com.common.app.ui.message;

/**
 * Paged list of the likes on the user's posts (DynamicMessage type 2), drawn like the comments.
 */
public class LikeListFragment extends MessageListFragment {

    @Override
    protected String messageType() {
        return "2";
    }
}
