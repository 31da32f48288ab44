/*
 * A centered dialog with a text input, built through its Builder. The Builder stores a title,
 * message, hint, maximum length and two listeners. create() inflates dialog_basic_edit, applies
 * the hint and an optional length filter to the input, and shows or hides the title, message and
 * button areas by what was set. Pressing submit passes the current input text to a
 * BasicDialogInterface and then dismisses. Unlike BasicDialog it has no button label or cancelable
 * options. The dialog is returned unshown.
 */
package com.mirenia.tbroad.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirenia.tbroad.R;
import com.mirenia.utils.BasicDialogInterface;

public class BasicEditDialog extends Dialog {

    /**
     * 공통 중앙 배치 Dialog
     */
    public BasicEditDialog(Context context, int theme) {
        super(context, theme);
    }

    public BasicEditDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {
        /**
         * When null, create leaves the layout's own hint in place.
         */
        public String hint;
        /**
         * Zero means no length filter is installed; any other value is passed to
         * InputFilter.LengthFilter.
         */
        public int maxLenth=0;
        private Context context;
        private String title;
        private CharSequence message;

        private DialogInterface.OnClickListener cancelListener =null;

        /**
         * Package-private, unlike the other fields; a null value hides the submit button.
         */
        BasicDialogInterface submitListener =null;
        public Builder(Context context) {
            this.context = context;
        }

        @SuppressWarnings("deprecation")
        public BasicEditDialog create() {
            final BasicEditDialog dialog = new BasicEditDialog(context,R.style.DialogStyle);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated without a parent and added at full width with wrapped height, as in
            // BasicDialog.
            View layout = inflater.inflate(R.layout.dialog_basic_edit, null);

            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            RelativeLayout vTitle = (RelativeLayout)layout.findViewById(R.id.view_title);
            RelativeLayout vContent = (RelativeLayout)layout.findViewById(R.id.view_content);
            LinearLayout vButton = (LinearLayout)layout.findViewById(R.id.view_button);
            CenterIconButton cancelBtn = (CenterIconButton)layout.findViewById(R.id.btn_dialog_cancel);
            CenterIconButton submitBtn = (CenterIconButton)layout.findViewById(R.id.btn_dialog_submit);
            final EditText input = (EditText)layout.findViewById(R.id.ipt_content);
            TextView lblTitle = (TextView)layout.findViewById(R.id.lbl_title);
            if(hint != null){
                input.setHint(hint);
            }
            // setFilters replaces every filter already on the input with this single one; with
            // maxLenth 10, an eleventh character is rejected as it is typed.
            if(maxLenth!= 0){
                try {
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(maxLenth);
                    input.setFilters(FilterArray);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            TextView lblContent = (TextView)layout.findViewById(R.id.lbl_content);
            final ImageView imgCenter = (ImageView)layout.findViewById(R.id.img_dialog_center);

            // Only a null title hides the title area; an empty string still shows it.
            if(title != null){
                lblTitle.setText(title);
                vTitle.setVisibility(View.VISIBLE);
            }else{
                vTitle.setVisibility(View.GONE);
            }

            if(message != null){
                lblContent.setText(message);
                vContent.setVisibility(View.VISIBLE);
            }else{
                vContent.setVisibility(View.GONE);
            }

            // The center image is shown only when both buttons are present.
            if(cancelListener != null && submitListener != null){
                imgCenter.setVisibility(View.VISIBLE);
            }else{
                imgCenter.setVisibility(View.GONE);
            }
            // With neither listener set the button row is hidden, so the dialog can only be closed
            // by the back key.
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
                        // The text is read when the button is pressed, not when the dialog is
                        // built, and is passed with the dialog and code 0 before the dialog
                        // closes.
                        submitListener.onClickOkButton(input.getText().toString(),dialog, 0);
                        dialog.dismiss();
                    }
                });
                submitBtn.setVisibility(View.VISIBLE);
            }else{
                submitBtn.setVisibility(View.GONE);
            }




            return dialog;
        }

        public DialogInterface.OnClickListener getCancelBtnClickListener() {
            return cancelListener;
        }

        public CharSequence getMessage() {
            return message;
        }


        public BasicDialogInterface getSubmitBtnClickListener() {
            return submitListener;
        }

        public String getTitle() {
            return title;
        }

        public void setCancelBtnClickListener(DialogInterface.OnClickListener cancelListener) {
            this.cancelListener = cancelListener;
        }
        public void setHint(String str) {
            hint = str;
        }
        /**
         * Stored only; it affects the input when create runs, where 0 leaves the length unlimited.
         */
        public void setLenth(int num) {
            maxLenth = num;
        }


        public void setMessage(CharSequence message) {
            this.message = message;
        }



        public void setSubmitBtnClickListener(BasicDialogInterface submitListener) {
            this.submitListener = submitListener;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
