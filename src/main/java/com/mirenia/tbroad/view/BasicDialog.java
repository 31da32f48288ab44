/*
 * A custom centered dialog and its Builder. The Builder stores a title, message, button labels,
 * click listeners and a cancelable flag. create() inflates dialog_basic into a new BasicDialog
 * with DialogStyle and shows or hides each area depending on which values were set. Each button
 * click calls its listener with 0 and then dismisses the dialog. create() does not show the
 * dialog, so the caller must call show() on the result.
 */
package com.mirenia.tbroad.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenia.tbroad.R;

public class BasicDialog extends Dialog {

    /**
     * 공통 중앙 배치 Dialog
     */
    public BasicDialog(Context context, int theme) {
        super(context, theme);
    }

    public BasicDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private Context context;
        private String title;
        private CharSequence message;
        private String submitBtnStr;
        private String cancelBtnStr;
        /**
         * Starts true; create only calls setCancelable(false) when this is false, so otherwise the
         * Dialog's own default applies.
         */
        private boolean cancelable = true;

        /**
         * A null cancel listener hides the cancel button; the same rule applies to submitListener
         * below.
         */
        private DialogInterface.OnClickListener cancelListener =null;


        private DialogInterface.OnClickListener submitListener =null;

        public Builder(Context context) {
            this.context = context;
            // Null labels mean create leaves the button text defined in the layout.
            submitBtnStr = null;
            cancelBtnStr = null;
        }

        @SuppressWarnings("deprecation")
        public BasicDialog create() {
            final BasicDialog dialog = new BasicDialog(context,R.style.DialogStyle);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated without a parent, then added with full width and wrapped height, so the
            // dialog spans the window width and its height fits the content.
            View layout = inflater.inflate(R.layout.dialog_basic, null);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            RelativeLayout vTitle = (RelativeLayout)layout.findViewById(R.id.view_title);
            RelativeLayout vContent = (RelativeLayout)layout.findViewById(R.id.view_content);
            LinearLayout vButton = (LinearLayout)layout.findViewById(R.id.view_button);
            TextView lblTitle = (TextView)layout.findViewById(R.id.lbl_title);
            TextView lblContent = (TextView)layout.findViewById(R.id.lbl_content);
            CenterIconButton cancelBtn = (CenterIconButton)layout.findViewById(R.id.btn_dialog_cancel);
            final CenterIconButton submitBtn = (CenterIconButton)layout.findViewById(R.id.btn_dialog_submit);
            // Labels are set before visibility is decided, so a label given for a button whose
            // listener is null is applied but never seen.
            if(submitBtnStr != null){
                submitBtn.setText(submitBtnStr);
            }
            if(cancelBtnStr != null){
                cancelBtn.setText(cancelBtnStr);
            }
            final ImageView imgCenter = (ImageView)layout.findViewById(R.id.img_dialog_center);

            // Only a null title hides the title area; an empty string still shows an empty title
            // bar.
            if(title != null){
                lblTitle.setText(title);
                vTitle.setVisibility(View.VISIBLE);
            }else{
                vTitle.setVisibility(View.GONE);
            }

            if(message != null){
                lblContent.setText(message);
                // Forces the message to 13 sp whatever size the layout declares.
                lblContent.setTextSize(13);
                vContent.setVisibility(View.VISIBLE);
            }else{
                vContent.setVisibility(View.GONE);
            }

            // The center image appears only when both buttons are shown, for example a confirm and
            // a cancel listener together.
            if(cancelListener != null && submitListener != null){
                imgCenter.setVisibility(View.VISIBLE);
            }else{
                imgCenter.setVisibility(View.GONE);
            }
            // With no listeners the whole button row is hidden, leaving the back key (when
            // cancelable) as the only way to close the dialog.
            if(cancelListener == null &&  submitListener == null){
                vButton.setVisibility(View.GONE);
            }else{
                vButton.setVisibility(View.VISIBLE);
            }
            if(cancelListener != null){
                cancelBtn.setVisibility(View.VISIBLE);
                cancelBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The listener always receives 0 as the button code, not a
                        // DialogInterface.BUTTON_ constant; it runs before dismiss, so it still
                        // sees the dialog open.
                        cancelListener.onClick(dialog, 0);
                        dialog.dismiss();
                    }
                });
            }else{
                cancelBtn.setVisibility(View.GONE);
            }
            if(submitListener != null){
                submitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same order as the cancel button: listener first with code 0, then
                        // dismiss.
                        submitListener.onClick(dialog,0);
                        dialog.dismiss();
                    }
                });
                submitBtn.setVisibility(View.VISIBLE);
            }else{
                submitBtn.setVisibility(View.GONE);
            }
            if(!cancelable) {
                dialog.setCancelable(false);
            }

            return dialog;
        }

        public DialogInterface.OnClickListener getCancelBtnClickListener() {
            return cancelListener;
        }

        public String getCancelBtnStr() {
            return cancelBtnStr;
        }

        public CharSequence getMessage() {
            return message;
        }

        /**
         * Returns the label set through setSubitBtnStr; null means the layout's text is used.
         */
        public String getSubitBtnStr() {
            return submitBtnStr;
        }

        public DialogInterface.OnClickListener getSubmitBtnClickListener() {
            return submitListener;
        }

        public String getTitle() {
            return title;
        }

        public void setCancelBtnClickListener(DialogInterface.OnClickListener cancelListener) {
            this.cancelListener = cancelListener;
        }

        public void setCancelBtnStr(String cancelBtnStr) {
            this.cancelBtnStr = cancelBtnStr;
        }

        /**
         * Takes effect only when create runs; changing it afterwards does not affect a dialog
         * already built.
         */
        public void setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
        }

        public void setMessage(CharSequence message) {
            this.message = message;
        }

        public void setSubitBtnStr(String submitBtnStr) {
            this.submitBtnStr = submitBtnStr;
        }

        public void setSubmitBtnClickListener(DialogInterface.OnClickListener submitListener) {
            this.submitListener = submitListener;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
