/*
 * Provides a hidden input bar for sending a text message to a live room. setMessage shows it with
 * prefilled text and the keyboard. A send, from either the button or the IME send action, builds a
 * RoomMessage and sends it to the room through LiveRoomManager. It then posts the same message as
 * JSON on EventBus under "live_send_message". hideMessageInput closes the bar, clearing the
 * keyboard and the text. A translation toggle saves its checked state in UserStore and reports
 * changes to an optional listener.
 */
package com.common.app.widget.online;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.common.app.common.widget.TextEditTextView;
import com.common.app.account2.UserStore;
import com.common.app.event.EventMessage;
import com.common.app.helper.GsonProvider;
import com.common.app.helper.KeyboardUtils;
import com.common.app.network.response.RoomMessage;
import com.common.app.network.response.SendMessage;
import com.common.app.live.state.LiveRoomManager;
import com.mobi.ensugar.R;

import org.greenrobot.eventbus.EventBus;

public class SendMessageView extends FrameLayout {

    private TextEditTextView editText;

    private TextView sendButton;

    private AppCompatCheckedTextView translationCheckBox;

    /**
     * Set by setMessage and null until then; both send paths read its anchor and room number, so
     * setMessage must run before any send.
     */
    private SendMessage sendMessage;

    private TranslationListener translationListener;

    public SendMessageView(Context context) {
        this(context, null);
    }

    public SendMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SendMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated without attaching to the root and then added explicitly.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_send_message, this, false);

        editText = (TextEditTextView) view.findViewById(R.id.et_message);
        sendButton = (TextView) view.findViewById(R.id.tv_send);

        // This id is taken from the io.rong.imkit resource class, not the app's own R.
        translationCheckBox = (AppCompatCheckedTextView) view.findViewById(io.rong.imkit.R.id.tv_translation);

        // The toggle starts from the stored preference, so the choice carries over between
        // instances.
        translationCheckBox.setChecked(UserStore.getInstance().isTranslationMessage());

        addView(view);

        // The bar stays hidden from construction until setMessage is called.
        hideMessageInput();

        initListeners();
    }

    private void initListeners() {
        sendButton.setOnClickListener(v -> {
            // Text is trimmed, so whitespace-only input sends nothing, and on this path the bar
            // stays open.
            String message = editText.getEditableText().toString().trim();
            if (!TextUtils.isEmpty(message)) {
                RoomMessage liveMessage = new RoomMessage();
                liveMessage.type = 4;
                liveMessage.message = message;
                liveMessage.anchor = sendMessage.anchor;

                LiveRoomManager.sendRoomMessageTo(sendMessage.roomNo, liveMessage);

                // The same message object is serialized with the shared Gson instance and posted
                // after the room send.
                EventBus.getDefault().post(new EventMessage("live_send_message", GsonProvider.getGson().toJson(liveMessage)));
                hideMessageInput();
            }
        });
        // Closing the keyboard through the edit text's own hide callback also closes the bar.
        editText.setOnKeyBoardHideListener((keyCode, event) -> {
            hideMessageInput();
        });
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                String message = editText.getEditableText().toString().trim();
                if (!TextUtils.isEmpty(message)) {
                    RoomMessage liveMessage = new RoomMessage();
                    liveMessage.type = 4;
                    liveMessage.message = message;
                    liveMessage.anchor = sendMessage.anchor;

                    LiveRoomManager.sendRoomMessageTo(sendMessage.roomNo, liveMessage);

                    EventBus.getDefault().post(new EventMessage("live_send_message", GsonProvider.getGson().toJson(liveMessage)));

                }
                // Unlike the send button, the IME send action hides the bar even when the text is
                // empty. It returns true to consume the action; any other action returns false so
                // the default handling runs.
                hideMessageInput();
                KeyboardUtils.hideKeyboard(getContext(), editText);
                return true;
            }
            return false;
        });
        translationCheckBox.setOnClickListener(v -> {
            // CheckedTextView does not toggle itself on click, so the state is flipped by hand,
            // saved, and then read back from UserStore for the listener.
            translationCheckBox.setChecked(!translationCheckBox.isChecked());
            UserStore.getInstance().setTranslationMessage(translationCheckBox.isChecked());
            if(translationListener != null){
                translationListener.onTranslationChanged(UserStore.getInstance().isTranslationMessage());
            }
        });
    }

    public void hideMessageInput() {
        // The keyboard is dismissed before the view goes GONE. The text is cleared last, so the
        // next open starts empty.
        KeyboardUtils.hideKeyboard(getContext(), editText);
        setVisibility(GONE);
        editText.setText(null);
    }

    public void setMessage(SendMessage sendMessage) {
        this.sendMessage = sendMessage;
        setVisibility(VISIBLE);
        // A non-empty nicknameAt takes priority over content. For example, "abc" becomes "@abc "
        // with a trailing space, ready for typing.
        if (!TextUtils.isEmpty(sendMessage.nicknameAt)) {
            editText.setText(String.format("@%s ", sendMessage.nicknameAt));
        } else {
            editText.setText(sendMessage.content);
        }
        // The cursor is moved to the end before the keyboard opens, so typing continues after the
        // prefilled text.
        KeyboardUtils.moveCursorToEnd(editText);
        KeyboardUtils.showKeyboard(getContext(), editText);
    }

    /**
     * Nothing in this class hides the toggle again once it is shown.
     */
    public void showTranslation(){
        translationCheckBox.setVisibility(VISIBLE);
    }

    public void setOnClickTranslationListener(TranslationListener translationListener) {
        this.translationListener = translationListener;
    }

    public interface TranslationListener{
        void onTranslationChanged(boolean isTranslation);
    }
}
