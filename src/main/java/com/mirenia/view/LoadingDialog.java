package com.mirenia.view;

import android.content.Context;

/**
 * The player screen's name for the app's loading dialog (com.mirenia.tbroad.view.LoadingDialog).
 */
public class LoadingDialog extends com.mirenia.tbroad.view.LoadingDialog {

	public LoadingDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public LoadingDialog create() {
			return new LoadingDialog(context);
		}
	}
}
