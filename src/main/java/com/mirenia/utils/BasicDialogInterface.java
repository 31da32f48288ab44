package com.mirenia.utils;

import android.app.Dialog;

/**
 * 입력 다이얼로그(BasicEditDialog)의 확인 버튼. text = 입력한 글자.
 */
public interface BasicDialogInterface {
	void onClickOkButton(String text, Dialog dialog, int which);
}
