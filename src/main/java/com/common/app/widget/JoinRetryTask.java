/*
 * Re-runs the chat-room join for the view and room number its RoomJoinCallback holds.
 */
package com.common.app.widget;

class JoinRetryTask implements Runnable {

    final RoomJoinCallback joinCallback;

    JoinRetryTask(RoomJoinCallback joinCallback) {
        this.joinCallback = joinCallback;
    }

    @Override
    public void run() {
        joinCallback.callView.joinChatRoom2(joinCallback.roomNo);
    }
}
