/*
 * Binds chat-room messages to rows of one bold 16sp TextView, choosing text, colour and badges by
 * message.type. Greeting, gift, chat and mike-request rows are rich text: buildBadges supplies
 * role, level and VIP icons, then coloured segments follow. A name span or a row tap goes to
 * lookUser, which uses the handed-in listener or the shared LiveRoomManager profile dialog, while
 * a chat text span posts an EventBus event that opens the send box. Row taps do nothing for the
 * types listed in the click switch.
 */
package com.common.app.live.state;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.common.app.helper2.LevelIcons;
import com.common.app.helper2.VipIcons;
import com.common.app.event.EventMessage;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.RoomMessage;
import com.common.app.network.response.SendMessage;
import com.common.app.helper.GsonProvider;
import com.common.app.helper.RichTextBuilder;
import com.common.app.ui.live.broadcast.OnLookUserListener;
import com.mobi.ensugar.R;

import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * Draws one chat-room message per row, chosen by message.type. The party room uses it as it is;
 * the solo-live screens hand in their own look-user listener and room.
 */
public class RoomMessageAdapter extends RecyclerArrayAdapter<RoomMessage> {

    /** Gets taps on a sender; while unset, the sender's card opens for the party room. */
    private OnLookUserListener lookUserListener;
    /** Room and anchor for the send box opened from a chat text; the party room when unset. */
    private Anchor anchor;
    /**
     * When non-null, openSendView uses it with anchor; when null, it falls back to
     * LiveRoomManager.room.
     */
    private String roomNo;

    public RoomMessageAdapter(Context context) {
        super(context);
    }

    public void setOnClickLookUserListener(OnLookUserListener listener) {
        lookUserListener = listener;
    }

    public void setAnchor(Anchor anchor) {
        this.anchor = anchor;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    @Override
    public BaseViewHolder<RoomMessage> OnCreateViewHolder(ViewGroup parent, int viewType) {
        // There is one view type, so viewType is ignored and every row shares this holder and
        // layout.
        return new RoomMessageViewHolder(parent);
    }

    private class RoomMessageViewHolder extends BaseViewHolder<RoomMessage> {
        private TextView messageText;

        RoomMessageViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_room_message);
            messageText = (TextView) $(R.id.tv_message);
            // Size and bold face are set once per holder, not on each bind.
            messageText.setTextSize(16);
            messageText.setTypeface(Typeface.DEFAULT_BOLD);
        }

        /**
         * A set listener takes the tap; otherwise the profile dialog opens, which returns at once
         * for a null sender, the user's own entry or no room.
         */
        private void lookUser(Anchor sender) {
            if (lookUserListener != null) {
                lookUserListener.onLookUser(sender);
            } else {
                LiveRoomManager.showAnchorInfoDialog(getContext(), sender);
            }
        }

        private void openSendView(String text) {
            // Reads the party room at click time when no room was handed in; it must still be set.
            SendMessage sendMessage = roomNo != null ? new SendMessage(roomNo, anchor, text)
                    : new SendMessage(LiveRoomManager.room.room_no, LiveRoomManager.room.anchor, text);
            // The SendMessage rides in the event as Gson JSON; the handler of
            // "live_open_send_message_view" opens the box.
            EventBus.getDefault()
                    .post(new EventMessage("live_open_send_message_view",
                            GsonProvider.getGson().toJson(sendMessage)));
        }

        /**
         * Badge order: a room-owner badge alone when is_my is 1; otherwise super admin or admin,
         * with super admin winning, then anchor, then host. The level icon and the VIP icon
         * follow. For is_my 0, is_super_manager 1, is_manager 1 and is_anchor 1, the list is super
         * admin, anchor, level, then VIP. A null anchor gives an empty list.
         */
        List<RichTextBuilder.TextSegment> buildBadges(RoomMessage message) {
            List<RichTextBuilder.TextSegment> segments = new ArrayList<>();
            if (message.anchor != null) {
                if (message.anchor.is_my == 1) {
                    // 主播图标 1:是，0:否
                    segments.add(new RichTextBuilder.TextSegment(R.drawable.live_owner));
                } else {
                    // 超级管理员图标 1:是，0:否
                    if (message.anchor.is_super_manager == 1) {
                        segments.add(new RichTextBuilder.TextSegment(R.drawable.super_admin));
                    } else if (message.anchor.is_manager == 1) {
                        // 管理员图标 1:是，0:否
                        segments.add(new RichTextBuilder.TextSegment(R.drawable.admin));
                    }

                    // 主播图标 1:是，0:否
                    if (message.anchor.is_anchor == 1) {
                        segments.add(new RichTextBuilder.TextSegment(R.drawable.anchor));
                    }

                    // 主持人图标 1:是，0:否
                    if (message.anchor.is_hostess == 1) {
                        segments.add(new RichTextBuilder.TextSegment(R.drawable.host_icon));
                    }
                }

                // 用户等级
                segments.add(new RichTextBuilder.TextSegment(LevelIcons.getLevelIcon(message.anchor.user_level)));

                // vip 图标
                int vipIcon = VipIcons.getSmallVipIcon(message.anchor.is_vip);
                // A VIP icon of 0 or less adds nothing.
                if (vipIcon > 0) {
                    segments.add(new RichTextBuilder.TextSegment(vipIcon));
                }
            }
            return segments;
        }

        @Override
        public void setData(final RoomMessage message) {
            super.setData(message);
            List<RichTextBuilder.TextSegment> segments = new ArrayList<>();
            // Types 2 to 6, 8, 17 and 20 read message.anchor and need it non-null; 18, 19, 24, 26 and
            // 27 use message.nickname instead.
            switch (message.type) {
                // Plain text in one colour, with no badges.
                case 0:
                    // 公屏消息
                    messageText.setText(message.message);
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    break;
                case 2:
                    // 欢迎信息
                    segments.addAll(buildBadges(message));
                    // Owners and anchors get the second colour, everyone else the first; the
                    // nickname goes into the welcome string.
                    segments.add(new RichTextBuilder.TextSegment(String.format(getContext().getString(R.string.live_welcome_user_s), message.anchor.nickname),
                            message.anchor.is_my != 1 && message.anchor.is_anchor != 1 ? "#5bb1f5" : "#e265ff"));
                    messageText.setText(RichTextBuilder.buildRichText(segments));
                    break;
                case 3:
                    // Gift rows also read message.gift, which must be non-null. Both branches show
                    // the same words: for others the name is white with the verb, for the owner or
                    // an anchor the name alone is coloured.
                    segments.addAll(buildBadges(message));
                    // 发来礼物//送礼消息
                    if (message.anchor.is_anchor != 1 && message.anchor.is_my != 1) {
                        segments.add(new RichTextBuilder.TextSegment(message.anchor.nickname + " " + getContext().getString(R.string.delivered_party) + " ", "#FFFFFF"));
                        segments.add(new RichTextBuilder.TextSegment(message.message + " ", "#E265FF"));
                        segments.add(new RichTextBuilder.TextSegment(getContext().getString(R.string.delivered_party_user), "#FFFFFF"));
                        segments.add(new RichTextBuilder.TextSegment(message.gift.name, "#FFE400"));
                    } else {
                        segments.add(new RichTextBuilder.TextSegment(message.anchor.nickname, "#E265FF"));
                        segments.add(new RichTextBuilder.TextSegment(" " + getContext().getString(R.string.delivered_party) + " ", "#FFFFFF"));
                        segments.add(new RichTextBuilder.TextSegment(message.message + " ", "#E265FF"));
                        segments.add(new RichTextBuilder.TextSegment(getContext().getString(R.string.delivered_party_user), "#FFFFFF"));
                        segments.add(new RichTextBuilder.TextSegment(message.gift.name, "#FFE400"));
                    }
                    messageText.setText(RichTextBuilder.buildRichText(segments));
                    break;
                case 4:
                    // 聊天消息：点击昵称查看资料，点击内容打开发送框
                    segments.addAll(buildBadges(message));
                    // The two branches differ only in the name's colour; in both, the name span
                    // calls lookUser and the text span opens the send box prefilled with that
                    // text.
                    if (message.anchor.is_anchor != 1 && message.anchor.is_my != 1) {
                        segments.add(new RichTextBuilder.TextSegment(message.anchor.nickname + ":", "#FFFFFF", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                lookUser(message.anchor);
                            }
                        }));
                        segments.add(new RichTextBuilder.TextSegment(message.message, "#FFFFFF", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openSendView(message.message);
                            }
                        }));
                    } else {
                        segments.add(new RichTextBuilder.TextSegment(message.anchor.nickname + ":", "#E265FF", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                lookUser(message.anchor);
                            }
                        }));
                        segments.add(new RichTextBuilder.TextSegment(message.message, "#FFFFFF", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openSendView(message.message);
                            }
                        }));
                    }
                    messageText.setText(RichTextBuilder.buildRichText(segments));
                    break;
                case 5:
                    // The string takes two arguments: the anchor's nickname, then
                    // message.call_username.
                    messageText.setText(String.format(getContext().getString(R.string.live_anchor_take), message.anchor.nickname, message.call_username));
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_81f5f4));
                    break;
                case 6:
                    segments.addAll(buildBadges(message));
                    // 申请上麦
                    segments.add(new RichTextBuilder.TextSegment(message.anchor.nickname + getContext().getString(R.string.live_request_on_mike), "#86fff8"));
                    messageText.setText(RichTextBuilder.buildRichText(segments));
                    break;
                case 7:
                    // 上麦或下麦
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    // is_host_in of 1 shows the on-mike text; any other value shows the off-mike
                    // one.
                    messageText.setText(message.is_host_in == 1 ? getContext().getString(R.string.live_on_mike) : getContext().getString(R.string.live_off_mike));
                    break;
                case 15:
                    // 主播关闭麦克风
                    messageText.setText(R.string.live_host_close_mike);
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    break;
                case 8:
                    // 从房间踢出
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    messageText.setText(String.format(getContext().getString(R.string.live_kick_room_s), message.anchor.nickname));
                    break;
                case 24:
                    // 主播被踢出房间
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    // Same string as type 8, filled from message.nickname instead of the anchor.
                    messageText.setText(String.format(getContext().getString(R.string.live_kick_room_s), message.nickname));
                    break;
                case 16:
                    // 收费或免费模式
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    // A price above 0 shows charge mode; 0 or below shows free mode.
                    messageText.setText(message.price > 0 ? getContext().getString(R.string.live_setting_charge_mode) : getContext().getString(R.string.live_setting_free_mode));
                    break;
                case 20:
                    // 购买门票
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    messageText.setText(String.format(getContext().getString(R.string.user_buy_ticket_s), message.anchor.nickname));
                    break;
                case 17:
                    // 关注信息
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    messageText.setText(String.format(getContext().getString(R.string.live_follow_msg_s), message.anchor.nickname));
                    break;
                case 18:
                    // 添加房管信息
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    messageText.setText(String.format(getContext().getString(R.string.live_add_manage_msg), message.nickname));
                    break;
                case 19:
                    // 取消房管信息
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    messageText.setText(String.format(getContext().getString(R.string.live_cancel_manage_msg), message.nickname));
                    break;
                case 26:
                    // 添加主持人
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    messageText.setText(String.format(getContext().getString(R.string.live_add_host_msg), message.nickname));
                    break;
                case 27:
                    // 取消主持人
                    messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    messageText.setText(String.format(getContext().getString(R.string.live_cancel_host_msg), message.nickname));
                    break;
            }
            // Without LinkMovementMethod the chat rows' clickable spans would get no taps; it is
            // set on every bind.
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
            // 信息点击事件
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listed types ignore row taps. Any other type, such as 2, 3, 6, 17 or 20,
                    // falls through to lookUser. With no listener set, a null anchor stops at the
                    // dialog's null guard.
                    switch (message.type) {
                        case 0:
                            //公屏消息
                        case 15:
                            // 主播关闭麦克风
                        case 16:
                        case 24:
                            // 主播被踢出房间
                        case 4:
                            // 聊天消息
                        case 5:
                        case 7:
                            // 上麦或下麦
                        case 8:
                            // 从房间踢出
                        case 18:
                            // 添加房管信息
                        case 19:
                            // 取消房管信息
                        case 26:
                            // 添加主持人
                        case 27:
                            // 取消主持人
                            return;
                    }

                    // Reached for every type not listed in the switch above.
                    lookUser(message.anchor);
                }
            });
        }
    }
}
