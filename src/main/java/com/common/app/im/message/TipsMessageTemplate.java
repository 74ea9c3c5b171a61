/*
 * Draws call-tip rows as one TextView built in code with no layout file. bindView only sets
 * content.tips, and getContentSummary gives the same text.
 */
package com.common.app.im.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * Draws CallTipsMessage rows: the tip text as a small grey notice, the same for both directions.
 */
@ProviderTag(messageContent = CallTipsMessage.class)
public class TipsMessageTemplate extends IContainerItemProvider.MessageProvider<CallTipsMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        TextView view = new TextView(context);
        // Six density-independent pixels converted to pixels. At density 2 this gives 12 px top
        // and bottom, and the doubled value gives 24 px left and right.
        int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding * 2, padding, padding * 2, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(12);
        view.setTextColor(0xFFFFFFFF);
        view.setBackgroundColor(0xFFAAAAAA);
        return view;
    }

    @Override
    public void bindView(View view, int position, CallTipsMessage content, UIMessage message) {
        ((TextView) view).setText(content.tips);
    }

    @Override
    public Spannable getContentSummary(CallTipsMessage data) {
        // Null tips give an empty summary.
        return new SpannableString(data.tips == null ? "" : data.tips);
    }
}
