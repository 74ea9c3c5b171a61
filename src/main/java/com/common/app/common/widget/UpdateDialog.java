/*
 * Shows a dialog with an optional title, message and extra view above cancel and confirm buttons,
 * using the view_custom_update_dialog layout. UpdateDialogBuilder holds the options, and create()
 * copies every field onto a new dialog through its setters. The dialog keeps them until onCreate
 * reads them once and sets up the views, so setters called afterwards change nothing on screen.
 * Cancel always closes the dialog before calling its listener. Confirm closes it only when
 * dismiss-on-confirm is on, then calls its own listener.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mobi.ensugar.R;

public class UpdateDialog extends BaseDialog {

    private String message;
    private String confirmText;
    private String cancelText;
    private String title;
    /**
     * Checked only by the confirm click handler; the default, true, closes the dialog before the
     * confirm listener runs.
     */
    private boolean cancelable=true;
    private View customView;

    /**
     * Needed to turn color resource ids into colors in onCreate.
     */
    private Context context;

    /**
     * Resource ids, with 0 as unset. Colors are looked up through ContextCompat.getColor and icons
     * are drawn above their text; onCreate skips any value not greater than 0.
     */
    private int messageColor;
    private int cancelColor;
    private int confirmColor;
    private int titleColor;
    private int confirmIcon;
    private int cancelIcon;
    private int messageIcon;

    private boolean messageStartAligned;

    /**
     * Background drawable resource id; left at 0, the container keeps the layout's background.
     */
    private int backgroundRes;

    private UpdateDialogListener confirmListener;
    private UpdateDialogListener cancelListener;

    /**
     * Private; instances come from UpdateDialogBuilder.create(), always with the R.style.Dialog
     * theme.
     */
    private UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context= context;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public void setCancelColor(int cancelColor) {
        this.cancelColor = cancelColor;
    }

    public void setCancelIcon(int cancelIcon) {
        this.cancelIcon = cancelIcon;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    // Whether the confirm button dismisses the dialog
    public void setDismissOnConfirm(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setConfirmColor(int confirmColor) {
        this.confirmColor = confirmColor;
    }

    public void setConfirmIcon(int confirmIcon) {
        this.confirmIcon = confirmIcon;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setCustomView(View customView) {
        this.customView = customView;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageColor(int messageColor) {
        this.messageColor = messageColor;
    }

    public void setMessageStartAligned(boolean messageStartAligned) {
        this.messageStartAligned = messageStartAligned;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_custom_update_dialog);
        TextView titleTV = findViewById(R.id.common_dialog_tv_title);
        TextView messageTV = findViewById(R.id.common_dialog_tv_message);
        TextView cancelTV = findViewById(R.id.common_dialog_bt_Cancel);
        TextView confirmTV = findViewById(R.id.common_dialog_bt_Confirm);
        LinearLayout customView = findViewById(R.id.common_dialog_ll_view);
        LinearLayout backgroundView = findViewById(R.id.common_dialog_bgview);
        if (backgroundRes>0){
            backgroundView.setBackgroundResource(backgroundRes);
        }
        // A null or empty title removes the title view with GONE, so it takes no space.
        if (TextUtils.isEmpty(title)){
            titleTV.setVisibility(View.GONE);
        }else{
            titleTV.setVisibility(View.VISIBLE);
            titleTV.setText(title);
            // titleColor must be a color resource id, because ContextCompat.getColor resolves it
            // through the stored context.
            if (titleColor>0){
                titleTV.setTextColor(ContextCompat.getColor(context, titleColor));
            }
        }

        if (TextUtils.isEmpty(message)){
            messageTV.setVisibility(View.GONE);
        }else{
            messageTV.setVisibility(View.VISIBLE);
            messageTV.setText(message);
            if (messageColor>0){
                messageTV.setTextColor(ContextCompat.getColor(context, messageColor));
            }
            // Start alignment with vertical centering replaces the layout's gravity, and only when
            // a message is shown.
            if (messageStartAligned){
                messageTV.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
            // Passing the icon as the top drawable puts it above the message text at its intrinsic
            // size.
            if (messageIcon>0){
                messageTV.setCompoundDrawablesWithIntrinsicBounds(0,messageIcon,0,0);
            }
        }

        // Through the builder, cancelText is the R.string.cancel string unless
        // setCancelHidden(true) cleared it; in that case the button is removed.
        if (TextUtils.isEmpty(cancelText)){
            cancelTV.setVisibility(View.GONE);
        }else{
            cancelTV.setVisibility(View.VISIBLE);
            cancelTV.setText(cancelText);
            if (cancelColor>0){
                cancelTV.setTextColor(ContextCompat.getColor(context, cancelColor));
            }
        }

        // An icon turns the button into an image button: text cleared, 20 px of top padding,
        // drawable on top. A cancel button hidden above stays hidden even so.
        if (cancelIcon>0){
            cancelTV.setText("");
            cancelTV.setPadding(0,20,0,0);
            cancelTV.setCompoundDrawablesWithIntrinsicBounds(0,cancelIcon,0,0);
        }

        // confirmTV is never hidden. If confirmText is empty, the text from the layout remains.
        if (!TextUtils.isEmpty(confirmText)){
            confirmTV.setText(confirmText);
            if (confirmColor>0){
                confirmTV.setTextColor(ContextCompat.getColor(context, confirmColor));
            }
        }

        if (confirmIcon>0){
            confirmTV.setText("");
            confirmTV.setPadding(0,20,0,0);
            confirmTV.setCompoundDrawablesWithIntrinsicBounds(0,confirmIcon,0,0);
        }

        // this.customView is the caller's view and the local customView is the container. The
        // caller's view must not have a parent yet, or ViewGroup.addView throws.
        if (this.customView != null){
            customView.setVisibility(View.VISIBLE);
            customView.addView(this.customView);
        }

        // dismiss() runs before the listener, so the listener gets a dialog that is already
        // closing.
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener!=null){
                    cancelListener.onClick(UpdateDialog.this, v);
                }
            }
        });

        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When dismiss-on-confirm is off, the dialog stays visible, and the listener,
                // which is handed the dialog, has to close it.
                if (cancelable){
                    dismiss();
                }
                if (confirmListener!=null){
                    confirmListener.onClick(UpdateDialog.this, v);
                }
            }
        });
    }

    public void setMessageIcon(int messageIcon) {
        this.messageIcon = messageIcon;
    }

    public void setTitleText(String title){
        this.title = title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setOnCancelListener(UpdateDialogListener cancel) {
        this.cancelListener = cancel;
    }

    public void setOnConfirmListener(UpdateDialogListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Callback type shared by both buttons; v is the clicked button.
     */
    public interface UpdateDialogListener{
        void onClick(UpdateDialog dialog, View v);
    }

    public static class UpdateDialogBuilder{
        private String message;
        private String confirmText;
        private String cancelText;
        private String title;
        private boolean cancelable=true;
        private View customView;

        private Context context;

        private int messageColor;
        private int cancelColor;
        private int confirmColor;
        private int titleColor;
        private int confirmIcon;
        private int cancelIcon;
        private int messageIcon;

        private boolean messageStartAligned;

        private int backgroundRes;

        private UpdateDialogListener confirmListener;
        private UpdateDialogListener cancelListener;

        /**
         * The default cancel text is read from R.string.cancel here, so a cancel button shows
         * unless setCancelHidden(true) is called.
         */
        public UpdateDialogBuilder(Context context) {
            this.context = context;
            cancelText = context.getString(R.string.cancel);
        }

        /**
         * Builds a fresh dialog from the current values on each call. Options without a builder
         * setter keep their defaults: 0 for colors, icons and background, true for
         * dismiss-on-confirm, no extra view and no cancel listener. The confirm text stays null,
         * so the confirm button shows the layout's text.
         */
        public UpdateDialog create(){
            UpdateDialog dialog = new UpdateDialog(context, R.style.Dialog);
            dialog.setCancelColor(cancelColor);
            dialog.setCancelText(cancelText);
            dialog.setOnCancelListener(cancelListener);
            dialog.setConfirmColor(confirmColor);
            dialog.setConfirmText(confirmText);
            dialog.setOnConfirmListener(confirmListener);
            dialog.setCustomView(customView);
            dialog.setMessage(message);
            dialog.setMessageColor(messageColor);
            dialog.setTitleText(title);
            dialog.setTitleColor(titleColor);
            dialog.setBackgroundRes(backgroundRes);
            dialog.setDismissOnConfirm(cancelable);
            dialog.setConfirmIcon(confirmIcon);
            dialog.setCancelIcon(cancelIcon);
            dialog.setMessageStartAligned(messageStartAligned);
            dialog.setMessageIcon(messageIcon);
            return dialog;
        }

        /**
         * true removes the cancel text so the button is hidden. false does nothing and does not
         * bring back the default text.
         */
        public UpdateDialogBuilder setCancelHidden(boolean b) {
            if (b) {
                this.cancelText = null;
            }
            return this;
        }

        public UpdateDialogBuilder setConfirmListener(UpdateDialogListener confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        public UpdateDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Has an effect only when a message is set, since onCreate hides an empty message view.
         */
        public UpdateDialogBuilder setMessageStartAligned(boolean messageStartAligned) {
            this.messageStartAligned = messageStartAligned;
            return this;
        }

        public UpdateDialogBuilder setTitleText(String title){
            this.title = title;
            return this;
        }
    }
}
