/*
 * Handles the result of one chat-room join for a CallView and room number. Success posts
 * JoinSuccessTask through App.getHelper(). Each failure posts JoinRetryTask one second later, and
 * that task joins again with a new callback.
 */
package com.common.app.widget;

import com.common.app.ui.App;

import base.util.log.Logger2;

import io.rong.imlib.RongIMClient;

class RoomJoinCallback extends RongIMClient.OperationCallback {

    final CallView callView;
    final String roomNo;

    RoomJoinCallback(CallView callView, String roomNo) {
        this.callView = callView;
        this.roomNo = roomNo;
    }

    @Override
    public void onSuccess() {
        Logger2.log("Rong join chat room success");
        App.getHelper().post(new JoinSuccessTask(this));
    }

    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {
        Logger2.log("Rong join chat room onError:" + errorCode.getMessage());
        App.getHelper().postDelayed(new JoinRetryTask(this), 1000); // 加入失败
    }
}
