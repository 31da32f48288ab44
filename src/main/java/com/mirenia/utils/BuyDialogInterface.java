package com.mirenia.utils;

/**
 * 마이VOD 다이얼로그(MyVodDialog)의 삭제 버튼.
 */
public interface BuyDialogInterface {
	void onRefresh();
}
