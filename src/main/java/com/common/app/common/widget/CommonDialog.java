/*
 * Shows a dialog with an optional title, message and extra view above cancel and confirm buttons.
 * CommonDialogBuilder gathers options, and create() copies all of its fields onto a new dialog
 * through the setters. The dialog only stores them until onCreate inflates view_custom_dialog and
 * applies them to the views. Values are read once in onCreate, so setter calls after that do not
 * change the screen. Each button click closes the dialog as configured, then passes the dialog and
 * the clicked view to a CommonDialogListener.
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

public class CommonDialog extends BaseDialog {

    private String message;
    private String confirmText;
    private String cancelText;
    private String title;
    /**
     * Read only by the confirm click handler: true, the default, dismisses the dialog before the
     * confirm listener runs.
     */
    private boolean cancelable=true;
    private View customView;

    /**
     * Kept so onCreate can resolve color resource ids with ContextCompat.getColor.
     */
    private Context context;

    /**
     * Colors and icons hold resource ids, not color values or drawables. 0 means unset, because
     * onCreate applies only values greater than 0.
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
     * Drawable resource id for the background container; 0 keeps the layout's own background.
     */
    private int backgroundRes;

    private CommonDialogListener confirmListener;
    private CommonDialogListener cancelListener;

    /**
     * Private, so instances come from CommonDialogBuilder.create(), which always uses the
     * R.style.Dialog theme.
     */
    private CommonDialog(Context context, int themeResId) {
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
        setContentView(R.layout.view_custom_dialog);
        TextView titleTV = findViewById(R.id.common_dialog_tv_title);
        TextView messageTV = findViewById(R.id.common_dialog_tv_message);
        TextView cancelTV = findViewById(R.id.common_dialog_bt_Cancel);
        TextView confirmTV = findViewById(R.id.common_dialog_bt_Confirm);
        LinearLayout customView = findViewById(R.id.common_dialog_ll_view);
        LinearLayout backgroundView = findViewById(R.id.common_dialog_bgview);
        if (backgroundRes>0){
            backgroundView.setBackgroundResource(backgroundRes);
        }
        // TextUtils.isEmpty is true for null and for an empty string, so either one hides the
        // title view instead of leaving a blank row.
        if (TextUtils.isEmpty(title)){
            titleTV.setVisibility(View.GONE);
        }else{
            titleTV.setVisibility(View.VISIBLE);
            titleTV.setText(title);
            // titleColor must be a color resource id, since it is resolved through
            // ContextCompat.getColor rather than used as a color value.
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
            // Only applied when a message is shown; otherwise the layout's gravity stays.
            if (messageStartAligned){
                messageTV.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }
            // The icon goes in the top slot, the second argument, so it is drawn above the message
            // text.
            if (messageIcon>0){
                messageTV.setCompoundDrawablesWithIntrinsicBounds(0,messageIcon,0,0);
            }
        }

        // The builder starts cancelText as the R.string.cancel string, so this button shows unless
        // the text was cleared, for example by setCancelHidden(true).
        if (TextUtils.isEmpty(cancelText)){
            cancelTV.setVisibility(View.GONE);
        }else{
            cancelTV.setVisibility(View.VISIBLE);
            cancelTV.setText(cancelText);
            if (cancelColor>0){
                cancelTV.setTextColor(ContextCompat.getColor(context, cancelColor));
            }
        }

        // An icon replaces the label: the text is cleared, 20 px of top padding is added and the
        // drawable goes in the top slot. This also runs when the button was hidden above, and the
        // button then stays hidden.
        if (cancelIcon>0){
            cancelTV.setText("");
            cancelTV.setPadding(0,20,0,0);
            cancelTV.setCompoundDrawablesWithIntrinsicBounds(0,cancelIcon,0,0);
        }
        // The confirm button is never hidden here. With an empty confirmText it keeps the text set
        // in the layout.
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

        // The local customView is the layout container and this.customView is the caller's view.
        // That view must have no parent yet, since ViewGroup.addView throws for one that has.
        if (this.customView != null){
            customView.setVisibility(View.VISIBLE);
            customView.addView(this.customView);
        }

        // Cancel always dismisses first and then notifies the listener, so the listener sees a
        // dialog that is already closing.
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener!=null){
                    cancelListener.onClick(CommonDialog.this, v);
                }
            }
        });

        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With dismiss-on-confirm off, the dialog stays open, and the listener, which gets
                // the dialog, must dismiss it when done.
                if (cancelable){
                    dismiss();
                }
                if (confirmListener!=null){
                    confirmListener.onClick(CommonDialog.this, v);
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

    public void setOnCancelListener(CommonDialogListener cancel) {
        this.cancelListener = cancel;
    }

    public void setOnConfirmListener(CommonDialogListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface CommonDialogListener{
        void onClick(CommonDialog dialog, View v);
    }

    /**
     * Setters return the builder so calls can be chained; create() turns the collected values into
     * a dialog.
     */
    public static class CommonDialogBuilder{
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

        private CommonDialogListener confirmListener;
        private CommonDialogListener cancelListener;

        /**
         * Starts cancelText as the R.string.cancel string, so a cancel button appears unless
         * hidden. The same context is later used to build the dialog.
         */
        public CommonDialogBuilder(Context context) {
            this.context = context;
            cancelText = context.getString(R.string.cancel);
        }

        /**
         * Each call builds a new dialog from the current values, so one builder can make several
         * dialogs. Fields with no builder setter pass their defaults: 0 for colors, icons and
         * background, false for start alignment, true for dismiss-on-confirm, and null for the
         * extra view.
         */
        public CommonDialog create(){
            CommonDialog dialog = new CommonDialog(context, R.style.Dialog);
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

        public CommonDialogBuilder setCancelListener(CommonDialogListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public CommonDialogBuilder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        /**
         * true clears the cancel text so onCreate hides the button. false leaves the current text
         * untouched rather than restoring the default, and a later setCancelText call shows the
         * button again.
         */
        public CommonDialogBuilder setCancelHidden(boolean b) {
            if (b) {
                this.cancelText = null;
            }
            return this;
        }

        public CommonDialogBuilder setConfirmListener(CommonDialogListener confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        public CommonDialogBuilder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public CommonDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public CommonDialogBuilder setTitleText(String title){
            this.title = title;
            return this;
        }
    }
}
