/*
 * Binds a received text message into the chat row template twice under the same message id. The
 * first bind is logged in and can reach the translation service. The second comes after logging
 * out, so its translation must come from the stored copy. Each bind returns the row's translation
 * TextView, which turns visible once a translation is shown.
 */
package com.common.app.im.message;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.common.app.AppHost;
import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.mobi.ensugar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/** A received chat message is translated once; the translation database gives it to later sessions. */
@RunWith(RobolectricTestRunner.class)
public class ChatTranslationTest {

    @Test
    public void aTranslationIsKeptForTheNextSession() {
        AppHost.backend();
        UserStore.getInstance().saveLogin(ApiClient.getInstance().getApiService().login().blockingFirst().data);
        // The id is masked to 24 bits (0 to 16,777,215), so it stays a positive int and differs
        // from run to run. A translation stored under another run's id is unlikely to match it.
        int messageId = (int) (System.nanoTime() & 0xFFFFFF);
        TextView first = bind(new ChatMessageTemplate(AppHost.app()), messageId, "Hola");
        // Translation is asynchronous, so the test waits for the view to turn visible before
        // reading its text.
        AppHost.await(() -> first.getVisibility() == View.VISIBLE);
        assertEquals("[en] Hola", first.getText().toString());

        // a later session that can't reach the translation service
        UserStore.getInstance().logout2();
        // A new template instance means the result cannot come from state kept in the first
        // template.
        TextView later = bind(new ChatMessageTemplate(AppHost.app()), messageId, "Hola");
        AppHost.await(() -> later.getVisibility() == View.VISIBLE);
        assertEquals("[en] Hola", later.getText().toString());
    }

    private static TextView bind(ChatMessageTemplate template, int messageId, String text) {
        // The message is marked RECEIVE and given the chosen id. The translation is looked up by
        // that id.
        Message message = Message.obtain("100001", Conversation.ConversationType.PRIVATE, TextMessage.obtain(text));
        message.setMessageId(messageId);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        // The row is built with no parent, as a standalone view to bind into.
        View row = template.newView(AppHost.app(), null);
        template.bindView(row, 0, TextMessage.obtain(text), UIMessage.obtain(message));
        return row.findViewById(R.id.tv_message_translation);
    }
}
