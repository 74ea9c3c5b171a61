/*
 * Small action sheet for a Greet item with cancel, add text and add voice buttons. The static show
 * is the only way to build one, since the constructor is private. show sets the greet and listener
 * before showing the popup, and each action button calls the listener with that greet and then
 * closes the popup.
 */
package com.common.app.gift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.common.app.common.base.BasePopupWindow;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.network.response.Greet;
import com.mobi.ensugar.R;

public class GreetPopup extends BasePopupWindow {

    public interface OnGreetClickListener {
        void onAddVoice(Greet greet);
        void onAddText(Greet greet);
    }

    /**
     * Builds the popup from the anchor view's context, binds the greet and listener, and shows it
     * at that view.
     */
    public static void show(final View optionView, Greet greet,
                            OnGreetClickListener listener) {
        GreetPopup gp = new GreetPopup(optionView.getContext());
        gp.setGreet(greet);
        gp.setOnGreetClickListener(listener);
        gp.showAt(optionView);
    }

    private Greet greet;
    private GreetViewHolder holder;
    private OnGreetClickListener clickListener;

    private GreetPopup(Context context) {
        super(context);
    }

    private void setGreet(Greet greet) {
        this.greet = greet;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pop_greet_view, null);
    }

    @Override
    protected void initContentView(View view) {
        // Cancel only dismisses and makes no callback.
        holder = new GreetViewHolder(view);
        holder.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        holder.addTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, and a null listener just skips to
                // dismiss.
                if (clickListener != null) {
                    clickListener.onAddText(greet);
                }
                dismiss();
            }
        });

        // Voice follows the same pattern as text: callback first, then dismiss, so the popup
        // always closes.
        holder.addVoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAddVoice(greet);
                }
                dismiss();
            }
        });
    }

    private void setOnGreetClickListener(OnGreetClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private class GreetViewHolder extends BaseViewHolder {

        private TextView cancelView, addTextView, addVoiceView;

        /**
         * Looks up the three TextViews from pop_greet_view by id.
         */
        GreetViewHolder(View view) {
            super(view);
            cancelView = (TextView) findViewById(R.id.tv_cancel);
            addTextView = (TextView) findViewById(R.id.tv_add_text);
            addVoiceView = (TextView) findViewById(R.id.tv_add_voice);
        }

    }

}
