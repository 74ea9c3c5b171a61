/*
 * After a chat-room join succeeds, gives the view's message adapter the local user's call record.
 */
package com.common.app.widget;

class JoinSuccessTask implements Runnable {

    final RoomJoinCallback joinCallback;

    JoinSuccessTask(RoomJoinCallback joinCallback) {
        this.joinCallback = joinCallback;
    }

    @Override
    public void run() {
        joinCallback.callView.messageAdapter.setCallUser(joinCallback.callView.getMyUserCall());
    }
}
