/*
 * Shows in-call room messages in a RecyclerView, with one view holder per row. Type 3 rows show a
 * gift line. Type 4 rows show a chat line, and tapping its text posts a
 * live_open_send_message_view event carrying a SendMessage built from the call given to
 * setCallUser. For type 4 messages from other users, when translation is enabled in UserStore, the
 * holder requests a translation and caches it on the RoomMessage, so a recycled row shows it again
 * without another request.
 */
package com.common.app.call;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.event.EventMessage;
import com.common.app.helper.GsonProvider;
import com.common.app.helper.LanguageUtils;
import com.common.app.helper.RichTextBuilder;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Anchor;
import com.common.app.network.response.ResultData;
import com.common.app.network.response.RoomMessage;
import com.common.app.network.response.SendMessage;
import com.common.app.network.response.UserCall;
import com.mobi.ensugar.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

public class RoomMessageAdapter extends RecyclerArrayAdapter<RoomMessage> {
    /**
     * Must be set before any type-4 text is tapped, because the click handlers read call_no from
     * it.
     */
    private UserCall callUser;

    public RoomMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(parent);
    }

    public void setCallUser(UserCall callUser) {
        this.callUser = callUser;
    }

    private class MessageViewHolder extends BaseViewHolder<RoomMessage>{
        private TextView messageText;
        private TextView translationButton;
        private TextView translationResultText;
        /**
         * The message this row currently shows. Translation replies compare against it to tell
         * whether the row has since been bound to another message.
         */
        private RoomMessage boundMessage;
        MessageViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_1v1_message);
            messageText = (TextView) $(R.id.tv_message);
            messageText.setTextSize(16);
            messageText.setTypeface(Typeface.DEFAULT_BOLD);

            translationButton = (TextView) $(io.rong.imkit.R.id.tv_translation);
            translationResultText = (TextView) $(R.id.tv_message_translation);
            translationResultText.setTextSize(16);
            translationResultText.setTypeface(Typeface.DEFAULT_BOLD);
        }

        /**
         * Shows a loading label and disables the button until the request ends. It sends the
         * message text with the current language.
         */
        private void translate(final RoomMessage message) {
            translationButton.setText(R.string.loading_data);
            translationButton.setEnabled(false);
            ApiClient.getInstance().getApiService()
                    .translateText(message.message, LanguageUtils.getLanguage())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<ResultData>() {
                        @Override
                        public void onSuccess(ResultData data) {
                            // The row was recycled while the request was pending. The text is
                            // still cached on the original message, but the views, which now
                            // belong to another message, are left alone.
                            if (boundMessage != message) {
                                if (!TextUtils.isEmpty(data.text)) {
                                    message.translationText = data.text;
                                }
                                return;
                            }
                            // An empty translation restores the tap-to-translate label and keeps
                            // the button so the user can try again.
                            if (TextUtils.isEmpty(data.text)) {
                                translationButton.setText(R.string.click_to_translate);
                            } else {
                                translationButton.setVisibility(View.GONE);
                                translationResultText.setVisibility(View.VISIBLE);
                                translationResultText.setText(data.text);
                                message.translationText = data.text;
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Re-enables the button only if the row still shows the same message.
                            // It also resets the label when nothing was cached, which covers
                            // errors as well as empty replies.
                            if (boundMessage == message) {
                                translationButton.setEnabled(true);
                                if (TextUtils.isEmpty(message.translationText)) {
                                    translationButton.setText(R.string.click_to_translate);
                                }
                            }
                        }
                    });
        }

        @Override
        public void setData(final RoomMessage message) {
            super.setData(message);
            // Stored before any view changes, so pending translations started for an earlier
            // message can see they are stale.
            boundMessage = message;
            // Every view is reset because holders are reused; message types other than 3 and 4
            // keep this blank state.
            messageText.setText("");
            translationButton.setVisibility(View.GONE);
            translationResultText.setVisibility(View.GONE);
            List<RichTextBuilder.TextSegment> segments = new ArrayList<>();
            switch (message.type) {
                case 3:
                    segments.add(new RichTextBuilder.TextSegment(message.anchor.nickname + " " + getContext().getString(R.string.delivered) + " ", "#FFFFFF"));
                    segments.add(new RichTextBuilder.TextSegment(message.gift.name, "#FFE400"));
                    messageText.setText(RichTextBuilder.buildRichText(segments));
                    break;
                case 4:
                    // Only the name color depends on is_anchor_online; both variants make the
                    // message text clickable with the same handler.
                    if (message.anchor.is_anchor_online == 1) {
                        segments.add(new RichTextBuilder.TextSegment(message.anchor.nickname + ":", "#E265FF"));
                        segments.add(new RichTextBuilder.TextSegment(message.message, "#FFFFFF", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SendMessage sendMessage = new SendMessage(callUser.call_no, Anchor.createAnchor(callUser), message.message);
                                EventBus.getDefault().post(new EventMessage("live_open_send_message_view",
                                        GsonProvider.getGson().toJson(sendMessage)));
                            }
                        }));
                    } else {
                        segments.add(new RichTextBuilder.TextSegment(message.anchor.nickname + ":", "#FFFFFF"));
                        segments.add(new RichTextBuilder.TextSegment(message.message, "#FFFFFF", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SendMessage sendMessage = new SendMessage(callUser.call_no, Anchor.createAnchor(callUser), message.message);
                                EventBus.getDefault().post(new EventMessage("live_open_send_message_view",
                                        GsonProvider.getGson().toJson(sendMessage)));
                            }
                        }));
                    }
                    messageText.setText(RichTextBuilder.buildRichText(segments));
                    // No translation is offered for the current user's own messages, or when
                    // translation is switched off.
                    if (UserStore.getInstance().isCurrentUser(message.anchor.ltid) || !UserStore.getInstance().isTranslationMessage()) {
                        translationButton.setVisibility(View.GONE);
                        translationResultText.setVisibility(View.GONE);
                    } else {
                        // Without a cached translation one is requested at once on bind; with one,
                        // it is shown directly and no request is made.
                        if (TextUtils.isEmpty(message.translationText)) {
                            translationButton.setVisibility(View.VISIBLE);
                            translationResultText.setVisibility(View.GONE);
                            translate(message);
                        } else {
                            translationButton.setVisibility(View.GONE);
                            translationResultText.setText(message.translationText);
                            translationResultText.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
            // Needed so the clickable segments built by RichTextBuilder receive taps.
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
            // The tap handler is set for every message type, but the button only becomes visible
            // for type-4 messages from other users.
            translationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    translate(message);
                }
            });
        }
    }
}
