/*
 * Models one chat message in a room and converts it to and from JSON through the shared Gson
 * instance. The static getRoomMessage parses a JSON string, and the instance getRoomMessage
 * serializes the object back. equals treats two gift messages as the same when anchor, gift and
 * receiving anchors match; otherwise it falls back to identity.
 */
package com.common.app.network.response;

import android.content.Context;

import com.common.app.helper.GsonProvider;
import com.mobi.ensugar.R;

import java.util.List;

public class RoomMessage {
    public Anchor anchor;
    public List<Anchor> anchors;
    public String call_username;
    public Gift gift;
    public int is_host_in;
    public String ltid;
    public String message;
    public String nickname;
    @Deprecated
    public int price;
    public String translationText;
    public int type;    // 房间消息类型：0系统；1文字；2发坠蛋；3呼叫；4坠蛋中奖；
    /**
     * Gson builds objects through the no-arg constructor, so this default of 1 remains when the
     * JSON has no giftNum.
     */
    public int giftNum = 1;

    public RoomMessage() {
    }

    public static RoomMessage getRoomMessage(String json) {
        return GsonProvider.getGson().fromJson(json, RoomMessage.class);
    }

    public static RoomMessage getSystemRoomMessage(Context context) {
        RoomMessage message = new RoomMessage();
        message.type = 0;
        message.message = context.getString(R.string.live_system_message);
        return message;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RoomMessage) {
            RoomMessage message = (RoomMessage) obj;
            if (message.anchor != null && message.gift != null && anchors != null && message.anchors != null
                    && message.anchor.equals(anchor) && message.gift.equals(gift) && isSendGiftSameAnchors(message)) {
                return true;
            }
        }
        return super.equals(obj);
    }

    public Anchor getAnchor() {
        return anchor;
    }

    // 送礼对象的主播列表是否一致
    public boolean isSendGiftSameAnchors(RoomMessage message) {
        // Example: anchors A, B against B, A are the same; lists of different sizes never are.
        if (anchors.size() == message.anchors.size()) {
            return anchors.containsAll(message.anchors);
        }
        return false;
    }

    public String getRoomMessage() {
        return GsonProvider.getGson().toJson(this);
    }
}
