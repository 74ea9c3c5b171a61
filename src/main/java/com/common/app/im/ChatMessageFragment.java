/*
 * Conversation fragment that uses ChatMessageAdapter and wires an optional translation toggle. The
 * toggle's checked state is loaded from UserStore, then flipped and saved on each click. Each
 * click also redraws the message list so rows can reflect the new setting.
 */
package com.common.app.im;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.common.app.account2.UserStore;

import io.rong.imkit.R;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.adapter.MessageListAdapter;

public class ChatMessageFragment extends ConversationFragment {

    private AppCompatCheckedTextView translationToggle;

    @Override
    public MessageListAdapter onResolveAdapter(Context context) {
        return new ChatMessageAdapter(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // R here is the IM kit's resource class. If the layout has no tv_translation view, nothing
        // is wired.
        translationToggle = (AppCompatCheckedTextView) view.findViewById(R.id.tv_translation);
        if (translationToggle != null) {
            translationToggle.setChecked(UserStore.getInstance().isTranslationMessage());
            translationToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view's state is flipped first and then written to UserStore, so the
                    // stored value matches what is shown.
                    translationToggle.setChecked(!translationToggle.isChecked());
                    UserStore.getInstance().setTranslationMessage(translationToggle.isChecked());
                    getMessageAdapter().notifyDataSetChanged();
                }
            });
        }
    }
}
