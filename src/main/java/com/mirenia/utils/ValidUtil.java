package com.mirenia.utils;

public class ValidUtil {

	/**
	 * 비밀번호 규칙: 영문, 숫자 혼합 8자리 이상
	 */
	public static boolean validPwd(String pwd) {
		return pwd != null && pwd.length() >= 8 && pwd.matches(".*[A-Za-z].*") && pwd.matches(".*[0-9].*");
	}
}
