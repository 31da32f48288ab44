/*
 * Builds a fixed-text notice dialog in two steps: Builder keeps an optional confirm listener, and
 * create() makes the dialog and calls build with a title, a message and that listener. build
 * inflates the layout, fills the two labels and wires the button, so it must run before the dialog
 * is shown. The Tbroad subclass reuses the same build with its own texts.
 */
package com.mirenia.tbroad.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirenia.tbroad.R;

/**
 * "회원가입 완료" dialog with one confirm button, whose listener runs before the dialog closes.
 * Back and outside touches do not close it, so the user cannot fall back onto the sent form.
 */
public class JoinFineshDialog extends Dialog {

	public JoinFineshDialog(Context context) {
		super(context, R.style.DialogStyle);
	}

	/**
	 * Returns this so create can chain it on the new dialog.
	 */
	JoinFineshDialog build(String title, String message, final DialogInterface.OnClickListener submitListener) {
		View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_join_finesh, null);
		addContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		((TextView) layout.findViewById(R.id.lbl_finesh_title)).setText(title);
		((TextView) layout.findViewById(R.id.lbl_finesh_message)).setText(message);
		layout.findViewById(R.id.btn_finesh_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed: the button then only closes the dialog.
				if (submitListener != null) {
					submitListener.onClick(JoinFineshDialog.this, 0);
				}
				// Runs after the listener, so the listener still gets the dialog before it is
				// dismissed.
				dismiss();
			}
		});
		setCancelable(false);
		return this;
	}

	public static class Builder {
		final Context context;
		DialogInterface.OnClickListener submitListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setSubmitBtnClickListener(DialogInterface.OnClickListener submitListener) {
			this.submitListener = submitListener;
			return this;
		}

		public JoinFineshDialog create() {
			return new JoinFineshDialog(context).build("회원가입 완료",
					"회원가입이 완료되었습니다.\n가입자 확인을 진행해주세요.", submitListener);
		}
	}
}
