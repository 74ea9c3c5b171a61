/*
 * Renders live-room chat messages, one TextView per row, with the look chosen by RoomMessage.type.
 * Simple notice types set one formatted string and a color; entry, gift, chat and mic-request
 * types build a list of RichTextBuilder segments, mostly led by the sender's icons from
 * buildBadges, and turn it into one styled text. Taps go two ways: to the OnLookUserListener with
 * the message's anchor, or, for the text of a chat message, onto the EventBus as a send-message
 * event carrying the roomNo and anchor the owner passed to setRoomNo and setAnchor.
 */
package com.common.app.ui.live.broadcast;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.app.helper.GsonProvider;
import com.common.app.helper.RichTextBuilder;
import com.common.app.helper2.LevelIcons;
import com.common.app.helper2.VipIcons;
import com.common.app.event.EventMessage;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.RoomMessage;
import com.common.app.network.response.SendMessage;
import com.mobi.ensugar.R;

import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import androidx.core.content.ContextCompat;

public class RoomMessageAdapter extends RecyclerArrayAdapter<RoomMessage> {

    /**
     * Optional: every call site checks it for null, so with no listener, name and row taps do
     * nothing.
     */
    private OnLookUserListener lookUserListener;
    /**
     * The adapter-wide anchor from setAnchor, placed into the SendMessage of a chat-text tap;
     * distinct from each message's own anchor.
     */
    private Anchor anchor;
    private String roomNo;

    public RoomMessageAdapter(Context context) {
        super(context);
    }

    //主播或管理员状态徽章
    private List<RichTextBuilder.TextSegment> buildBadges(final RoomMessage message) {
        List<RichTextBuilder.TextSegment> list = new ArrayList<>();
        if (message.anchor != null) {
            if (message.anchor.is_super_manager == 1) {
                list.add(new RichTextBuilder.TextSegment(R.drawable.super_admin));
            } else if (message.anchor.is_manager == 1) {
                list.add(new RichTextBuilder.TextSegment(R.drawable.admin));
            }
            if (message.anchor.is_anchor == 1) {
                list.add(new RichTextBuilder.TextSegment(R.drawable.anchor));
            }
            list.add(new RichTextBuilder.TextSegment(LevelIcons.getLevelIcon(message.anchor.user_level)));
            // A result of zero or below means this is_vip value has no icon, so nothing is added.
            int smallVipIcon = VipIcons.getSmallVipIcon(message.anchor.is_vip);
            if (smallVipIcon > 0) {
                list.add(new RichTextBuilder.TextSegment(smallVipIcon));
            }
        }
        return list;
    }

    public void setAnchor(Anchor anchor) {
        this.anchor = anchor;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(parent);
    }

    /**
     * Replaces any earlier listener; rows bound before also use the new one, since their click
     * handlers read this field at tap time.
     */
    public void setOnClickLookUserListener(OnLookUserListener listener) {
        lookUserListener = listener;
    }

    private class MessageViewHolder extends BaseViewHolder<RoomMessage> {
        private TextView messageView;

        MessageViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_room_message);
            messageView = (TextView) $(R.id.tv_message);
            // Size 16 (scaled pixels) and bold are set once per holder, not on each bind.
            messageView.setTextSize(16);
            messageView.setTypeface(Typeface.DEFAULT_BOLD);
        }

        @Override
        public void setData(final RoomMessage roomMessage) {
            super.setData(roomMessage);
            // A fresh segment list per bind; only the rich-text cases fill it.
            List<RichTextBuilder.TextSegment> list = new ArrayList<>();

            switch (roomMessage.type) {
                case 0:
                    messageView.setText(roomMessage.message);
                    messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    break;

                case 2:  // 进入房间消息
                    list.addAll(buildBadges(roomMessage));
                    // Anchor online (1) gives purple with the plain nickname; otherwise a user
                    // with a small VIP icon gets red with vip_nickname and a space before the
                    // name, e.g. "Gold" and "Ann" give "Gold Ann"; anyone else gets green. This
                    // case dereferences roomMessage.anchor, so it needs a non-null anchor.
                    if (roomMessage.anchor.is_anchor_online == 1) {
                        list.add(new RichTextBuilder.TextSegment(String.format(getContext().getString(R.string.live_welcome_user_s), roomMessage.anchor.nickname), "#e265ff"));
                    } else {
                        if (VipIcons.getSmallVipIcon(roomMessage.anchor.is_vip) > 0) {
                            list.add(new RichTextBuilder.TextSegment(String.format(getContext().getString(R.string.live_welcome_user_s), roomMessage.anchor.vip_nickname + " " + roomMessage.anchor.nickname), "#FF3A61"));
                        } else {
                            list.add(new RichTextBuilder.TextSegment(String.format(getContext().getString(R.string.live_welcome_user_s), roomMessage.anchor.nickname), "#11FF50"));
                        }
                    }
                    messageView.setText(RichTextBuilder.buildRichText(list));
                    break;

                case 3:
                    list.addAll(buildBadges(roomMessage));
                    // An anchor sender or the current user (is_my 1) gets a purple name set apart
                    // from a white "delivered" word; others get name and word together in white.
                    // Both end with the gift name in yellow, so this case needs a non-null gift.
                    if (roomMessage.anchor.is_anchor == 1 || roomMessage.anchor.is_my == 1) {
                        list.add(new RichTextBuilder.TextSegment(roomMessage.anchor.nickname, "#E265FF"));
                        list.add(new RichTextBuilder.TextSegment(" " + getContext().getString(R.string.delivered) + " ", "#FFFFFF"));
                        list.add(new RichTextBuilder.TextSegment(roomMessage.gift.name, "#FFE400"));
                    } else {
                        list.add(new RichTextBuilder.TextSegment(roomMessage.anchor.nickname + " " + getContext().getString(R.string.delivered) + " ", "#FFFFFF"));
                        list.add(new RichTextBuilder.TextSegment(roomMessage.gift.name, "#FFE400"));
                    }
                    messageView.setText(RichTextBuilder.buildRichText(list));
                    break;

                case 4:  //普通聊天消息
                    list.addAll(buildBadges(roomMessage));
                    // Both branches build the same two clickable segments and differ only in the
                    // name color: purple when is_anchor_online is 1, white otherwise.
                    if (roomMessage.anchor.is_anchor_online == 1) {
                        // Tapping the name hands the sender's anchor to the look-user listener.
                        list.add(new RichTextBuilder.TextSegment(roomMessage.anchor.nickname + ":", "#E265FF", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (null != lookUserListener) {
                                    lookUserListener.onLookUser(roomMessage.anchor);
                                }
                            }
                        }));
                        list.add(new RichTextBuilder.TextSegment(roomMessage.message, "#FFFFFF", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the text posts a live_open_send_message_view event whose
                                // payload is the Gson JSON of a SendMessage built from the
                                // adapter's roomNo and anchor plus this message's text; both
                                // fields stay null until their setters run.
                                SendMessage msgData = new SendMessage(roomNo, anchor, roomMessage.message);
                                EventBus.getDefault().post(new EventMessage("live_open_send_message_view", GsonProvider.getGson().toJson(msgData)));
                            }
                        }));
                    } else {
                        list.add(new RichTextBuilder.TextSegment(roomMessage.anchor.nickname + ":", "#FFFFFF", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (null != lookUserListener) {
                                    lookUserListener.onLookUser(roomMessage.anchor);
                                }
                            }
                        }));
                        list.add(new RichTextBuilder.TextSegment(roomMessage.message, "#FFFFFF", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SendMessage msgData = new SendMessage(roomNo, anchor, roomMessage.message);
                                EventBus.getDefault().post(new EventMessage("live_open_send_message_view", GsonProvider.getGson().toJson(msgData)));
                            }
                        }));
                    }
                    messageView.setText(RichTextBuilder.buildRichText(list));
                    break;

                case 5:
                    // live_anchor_take takes two arguments in this order: the anchor's nickname,
                    // then call_username.
                    messageView.setText(String.format(getContext().getString(R.string.live_anchor_take), roomMessage.anchor.nickname, roomMessage.call_username));
                    messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_81f5f4));
                    break;

                case 6:
                    // Only a level icon precedes the name here, not the full badge set from
                    // buildBadges.
                    list.add(new RichTextBuilder.TextSegment(LevelIcons.getLevelIcon(roomMessage.anchor.user_level)));
                    // The mic-request string is appended straight after the nickname with no
                    // separator.
                    list.add(new RichTextBuilder.TextSegment(roomMessage.anchor.nickname + getContext().getString(R.string.live_request_on_mike), "#86fff8"));
                    messageView.setText(RichTextBuilder.buildRichText(list));
                    break;

                case 7:
                    messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    // is_host_in of 1 picks the on-mic text; any other value picks off-mic.
                    messageView.setText((roomMessage.is_host_in == 1) ? getContext().getString(R.string.live_on_mike) : getContext().getString(R.string.live_off_mike));
                    break;

                case 15:
                    messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    messageView.setText(R.string.live_host_close_mike);
                    break;

                case 16:
                    messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    // Any positive price shows charge mode; a price of 0 or below shows free mode.
                    messageView.setText((roomMessage.price > 0) ? getContext().getString(R.string.live_setting_charge_mode) : getContext().getString(R.string.live_setting_free_mode));
                    break;

                case 17:
                    messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    messageView.setText(String.format(getContext().getString(R.string.live_follow_msg_s), roomMessage.anchor.nickname));
                    break;

                case 18:
                    messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    // The admin add and remove and kick notices (18, 19, 24) take the name from
                    // roomMessage.nickname, while the follow and ticket notices read
                    // anchor.nickname.
                    messageView.setText(String.format(getContext().getString(R.string.live_add_manage_msg), roomMessage.nickname));
                    break;

                case 19:
                    messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    messageView.setText(String.format(getContext().getString(R.string.live_cancel_manage_msg), roomMessage.nickname));
                    break;

                case 20:
                    messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    messageView.setText(String.format(getContext().getString(R.string.user_buy_ticket_s), roomMessage.anchor.nickname));
                    break;

                case 24:
                    messageView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_86fff8));
                    messageView.setText(String.format(getContext().getString(R.string.live_kick_room_s), roomMessage.nickname));
                    break;
            }
            // LinkMovementMethod is what lets clickable spans in a TextView receive touches, so
            // the chat segments' taps depend on it.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row tap opens the sender for every type outside 0, 4, 5, 7, 15, 16, 18,
                    // 19 and 24, e.g. entry (2), gift (3), mic request (6), follow (17) and ticket
                    // (20) rows, and any type without a case above. Type 4 is excluded; its name
                    // and text segments carry their own taps.
                    if (roomMessage.type != 0 && roomMessage.type != 7 && roomMessage.type != 24 && roomMessage.type != 4 && roomMessage.type != 5 && roomMessage.type != 15 && roomMessage.type != 16 && roomMessage.type != 18 && roomMessage.type != 19) {
                        if (null != lookUserListener) {
                            lookUserListener.onLookUser(roomMessage.anchor);
                        }
                    }
                }
            });
        }
    }
}
