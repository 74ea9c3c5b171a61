/*
 * Draws GiftMessage items in the chat list. newView inflates the gift row and caches its text,
 * image and container views in a holder set as the view's tag. bindView then reads that tag back,
 * picks alignment, label and background by message direction, and loads the gift logo with Glide.
 * The list summary is a fixed gift string, and taps are ignored.
 */
package com.common.app.im.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.app.helper.ImageOptions;
import com.common.app.ui.App;
import com.mobi.ensugar.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

@ProviderTag(messageContent = GiftMessage.class)
public class GiftMessageProvider extends IContainerItemProvider.MessageProvider<GiftMessage> {

    class GiftViewHolder {
        TextView messageView;
        ImageView imageView;
        LinearLayout contentLayout;
    }

    @Override
    public void bindView(View v, int position, GiftMessage content, UIMessage data) {
        // Relies on newView having set the holder as the tag; a view not built there would fail
        // this cast.
        final GiftViewHolder holder = (GiftViewHolder) v.getTag();
        // Sent gifts sit at the end with the give_one_gift label and chat_red_01, while received
        // ones sit at the start with the receive label and chat_red_02. In both cases "%s %s"
        // joins the label and the gift name with one space.
        if (data.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.contentLayout.setGravity(Gravity.END);
            holder.messageView.setText(String.format("%s %s", v.getContext().getString(R.string.give_one_gift), content.getGiftName()));
            holder.contentLayout.setBackgroundResource(R.drawable.chat_red_01);
        } else {
            holder.contentLayout.setGravity(Gravity.START);
            holder.messageView.setText(String.format("%s %s", v.getContext().getString(R.string.receive), content.getGiftName()));
            holder.contentLayout.setBackgroundResource(R.drawable.chat_red_02);
        }

        // thumbnail(0.1f) first shows a copy at one tenth of full size while the full logo loads.
        Glide.with(holder.imageView)
                .load(content.getGiftLogo())
                .thumbnail(0.1f)
                .apply(ImageOptions.defaultOptions())
                .into(holder.imageView);
    }

    @Override
    public Spannable getContentSummary(GiftMessage data) {
        // Ignores the message and returns the same resource string for every gift.
        return new SpannableString(App.getInstance().getResources().getString(R.string.im_message_gift));
    }

    @SuppressLint("InflateParams")
    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_im_gift_message, null);
        GiftViewHolder holder = new GiftViewHolder();
        holder.messageView = view.findViewById(R.id.tv_message);
        holder.imageView = view.findViewById(R.id.iv_image);
        holder.contentLayout = view.findViewById(R.id.ll_content);
        view.setTag(holder);
        return view;
    }

    @Override
    public void onItemClick(View view, int position, GiftMessage content, UIMessage message) {
    }
}
