/*
 * Message list adapter that aligns each bubble by direction. After the base binding, sent messages
 * go to the end of their FrameLayout parent and received messages to the start.
 */
package com.common.app.im;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.view.GravityCompat;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.Message;

public class ChatMessageAdapter extends MessageListAdapter {

    public ChatMessageAdapter(Context context) {
        super(context);
    }

    @Override
    protected void setGravity(View view, int gravity) {
        // Assumes FrameLayout params and changes gravity on the existing params object in place,
        // without setting them back.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        lp.gravity = gravity;
    }

    @Override
    protected void bindView(View v, int position, UIMessage data) {
        super.bindView(v, position, data);
        if (data != null) {
            // If the tag is not this ViewHolder or the cast fails, the exception is printed and
            // the binding from super stays as it was.
            try {
                ViewHolder holder = (ViewHolder) v.getTag();
                if (data.getMessageDirection() == Message.MessageDirection.SEND) {
                    setGravity(holder.layout, GravityCompat.END);
                } else {
                    setGravity(holder.layout, GravityCompat.START);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
