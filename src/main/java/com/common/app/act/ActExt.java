/*
 * Holds three string fields, callUid, receiveUid and roomNo, which EventLogger.setEventExt turns
 * into JSON for an event. Instances can only be made through Builder, whose setters fill one
 * shared object and return the builder so calls can chain.
 */
package com.common.app.act;

public class ActExt {
    private String callUid;
    // 接收方uuid
    private String receiveUid;
    // 房间号
    private String roomNo;

    private ActExt() {
    }

    public static class Builder {
        private ActExt ext;

        public Builder() {
            ext = new ActExt();
        }

        public Builder setCallUid(String callUid) {
            ext.callUid = callUid;
            return this;
        }

        public Builder setReceiveUid(String uid) {
            ext.receiveUid = uid;
            return this;
        }

        public Builder setRoomNo(String roomNo) {
            ext.roomNo = roomNo;
            return this;
        }

        /**
         * build returns the same instance every time, so a setter called after build still changes
         * an object that was already handed out.
         */
        public ActExt build() {
            return ext;
        }
    }
}
