package com.mirenia.tbroad.view;

import android.content.Context;

/**
 * "가입자 확인 완료" dialog: the same one-button dialog as JoinFineshDialog, shown when the cable
 * subscriber check has passed.
 */
public class JoinTbroadFineshDialog extends JoinFineshDialog {

	public JoinTbroadFineshDialog(Context context) {
		super(context);
	}

	public static class Builder extends JoinFineshDialog.Builder {

		public Builder(Context context) {
			super(context);
		}

		@Override
		public JoinTbroadFineshDialog create() {
			return (JoinTbroadFineshDialog) new JoinTbroadFineshDialog(context).build("가입자 확인 완료",
					"cable 가입자 확인이 완료되었습니다.", submitListener);
		}
	}
}
