/*
 * Draws RongIM text rows and adds a translation for received messages. newView inflates the row
 * and keeps a holder in its tag. bindView resets the reused row, then shows a cached translation
 * or asks TranslationDatabase for a stored one. When nothing is stored it calls translate, which
 * queries the server and fills both the in-memory map and the database. Every asynchronous
 * callback compares holder.messageId with the id it started for, so a recycled row never shows
 * another message's translation.
 */
package com.common.app.im.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.helper.LanguageUtils;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.ResultData;
import com.common.database.manager.TranslationDatabase;
import com.mobi.ensugar.R;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * Draws text chat rows. When translation is on (the toggle of ChatMessageFragment), a received
 * message is translated into the device language and the translation is shown under the text.
 * TranslationDatabase keeps each translation for later sessions.
 */
@ProviderTag(messageContent = TextMessage.class)
public class ChatMessageTemplate extends IContainerItemProvider.MessageProvider<TextMessage> {

    /** Translations by message id, so a rebound row shows its translation without a new request. */
    private final Map<Integer, String> translations = new HashMap<>();

    /** The rows take their context from newView; App hands in its own. */
    public ChatMessageTemplate(Context context) {
    }

    /**
     * Per-row holder. messageId names the message the row currently shows; later callbacks test it
     * to see whether the row has been reused.
     */
    class ChatViewHolder {
        TextView messageView;
        TextView translationButton;
        TextView translationView;
        int messageId;
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated without a parent, so the root's layout attributes are not applied against the
        // list.
        View view = LayoutInflater.from(context).inflate(R.layout.item_1v1_message, null);
        ChatViewHolder holder = new ChatViewHolder();
        holder.messageView = view.findViewById(R.id.tv_message);
        holder.translationButton = view.findViewById(R.id.tv_translation);
        holder.translationView = view.findViewById(R.id.tv_message_translation);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, final TextMessage content, UIMessage data) {
        final ChatViewHolder holder = (ChatViewHolder) v.getTag();
        final int messageId = data.getMessage().getMessageId();
        // Set before any asynchronous work starts, so callbacks from an earlier bind of this row
        // can tell they are stale.
        holder.messageId = messageId;
        holder.messageView.setText(content.getContent());
        // Drops the listener left by the message this row showed before. Otherwise a tap could
        // translate the old text.
        holder.translationButton.setOnClickListener(null);
        // Own messages and a switched-off setting show no translation.
        if (data.getMessageDirection() == Message.MessageDirection.SEND
                || !UserStore.getInstance().isTranslationMessage()
                || TextUtils.isEmpty(content.getContent())) {
            holder.translationButton.setVisibility(View.GONE);
            holder.translationView.setVisibility(View.GONE);
            return;
        }
        // The map is shared by all rows of this provider. A hit shows the translation without a
        // database query or a network request.
        String translation = translations.get(messageId);
        if (!TextUtils.isEmpty(translation)) {
            holder.translationButton.setVisibility(View.GONE);
            holder.translationView.setText(translation);
            holder.translationView.setVisibility(View.VISIBLE);
            return;
        }
        // The button stays visible while the database lookup runs. It also stays as a retry if the
        // automatic request brings no text.
        holder.translationView.setVisibility(View.GONE);
        holder.translationButton.setVisibility(View.VISIBLE);
        holder.translationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                translate(holder, messageId, content.getContent());
            }
        });
        // A translation kept from an earlier session is shown without asking the server again.
        TranslationDatabase.getInstance(v.getContext()).queryTranslations(String.valueOf(messageId),
                LanguageUtils.getLanguage(), rows -> {
                    // The row may have moved to another message, or translation may have been
                    // switched off, before the query answered.
                    if (holder.messageId != messageId || !UserStore.getInstance().isTranslationMessage()) {
                        return;
                    }
                    if (rows.isEmpty()) {
                        // No stored row starts the request straight away, so received messages are
                        // translated without a tap while translation is on.
                        translate(holder, messageId, content.getContent());
                    } else {
                        // Caching the stored text lets the next bind take the map path and skip
                        // the database.
                        translations.put(messageId, rows.get(0).getText());
                        holder.translationButton.setVisibility(View.GONE);
                        holder.translationView.setText(rows.get(0).getText());
                        holder.translationView.setVisibility(View.VISIBLE);
                    }
                });
    }

    /** The button shows a loading label and is disabled until the answer, so taps do not stack. */
    private void translate(final ChatViewHolder holder, final int messageId, String text) {
        // Both the automatic path and a tap reach this method.
        holder.translationButton.setText(R.string.loading_data);
        holder.translationButton.setEnabled(false);
        ApiClient.getInstance().getApiService()
                .translateText(text, LanguageUtils.getLanguage())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ResultData>() {
                    @Override
                    public void onSuccess(ResultData result) {
                        // The translation is stored under its own message id even if the row was
                        // reused, so the map and the database stay correct for later binds. The
                        // database row is also keyed by the current language.
                        if (!TextUtils.isEmpty(result.text)) {
                            translations.put(messageId, result.text);
                            TranslationDatabase.getInstance(holder.messageView.getContext())
                                    .saveTranslation(String.valueOf(messageId), result.text, LanguageUtils.getLanguage());
                        }
                        // The row may have been reused for another message, or translation
                        // switched off, meanwhile.
                        if (holder.messageId != messageId || !UserStore.getInstance().isTranslationMessage()) {
                            return;
                        }
                        // An answer without text resets the label so the user can tap again.
                        if (TextUtils.isEmpty(result.text)) {
                            holder.translationButton.setText(R.string.click_to_translate);
                        } else {
                            holder.translationButton.setVisibility(View.GONE);
                            holder.translationView.setText(result.text);
                            holder.translationView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // BaseObserver calls onFinish after both an answer and a failure, so the
                        // button is always enabled again. A failure also shows BaseObserver's
                        // error toast. The label is only reset while the row still shows this
                        // message; after a success the button is already hidden.
                        holder.translationButton.setEnabled(true);
                        if (holder.messageId == messageId) {
                            holder.translationButton.setText(R.string.click_to_translate);
                        }
                    }
                });
    }

    @Override
    public Spannable getContentSummary(TextMessage data) {
        // A null text gives an empty summary instead of a null one.
        return new SpannableString(data.getContent() == null ? "" : data.getContent());
    }
}
