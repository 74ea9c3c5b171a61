/*
 * Bundles the room number and anchor for an outgoing message, plus optional content and an
 * @-mentioned nickname. Each longer constructor fills one more field, and any field left out stays
 * null.
 */
package com.common.app.network.response;

public class SendMessage {
    public String roomNo;
    public String nicknameAt; //@用户
    public String content;
    public Anchor anchor;

    public SendMessage(String roomNo, Anchor anchor) {
        this.roomNo = roomNo;
        this.anchor = anchor;
    }

    public SendMessage(String roomNo, Anchor anchor, String content) {
        this.roomNo = roomNo;
        this.anchor = anchor;
        this.content = content;
    }

    /**
     * The nickName argument is stored in nicknameAt.
     */
    public SendMessage(String roomNo, Anchor anchor, String content, String nickName) {
        this.roomNo = roomNo;
        this.anchor = anchor;
        this.content = content;
        this.nicknameAt = nickName;
    }
}
