package com.mirenia.utils;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 암호화 유틸.
 * - encrypt/decrypt : 환경설정 문자열 값. AES-128-GCM, 키 = SHA-256(APP_KEY + 패키지명) 앞 16바이트,
 *   저장형식 = Base64(NO_WRAP)(IV 12바이트 + 암호문). 읽을 수 없는 값은 null.
 * - encryptBase64 : 서버로 보내는 값(로그인 user_id). AES/ECB/PKCS5Padding, 키 = APP_KEY 의 UTF-8 16바이트,
 *   결과 = 표준 Base64(NO_WRAP). 서버는 같은 키로 복호화한다.
 * - makeSha256Key : UTF-8 SHA-256, 소문자 hex 64자.
 */
public class CryptoUtil {

	public static final String APP_KEY = "mirenia.tbroad.k";

	private static final int IV_LEN = 12;

	private static SecretKeySpec prefKey(Context context) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest((APP_KEY + context.getPackageName()).getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}

	public static String encrypt(String plain, Context context) {
		if (plain == null) return null;
		try {
			byte[] iv = new byte[IV_LEN];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, prefKey(context), new GCMParameterSpec(128, iv));
			byte[] enc = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[IV_LEN + enc.length];
			System.arraycopy(iv, 0, out, 0, IV_LEN);
			System.arraycopy(enc, 0, out, IV_LEN, enc.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			CustomLog.e(e);
			return null;
		}
	}

	public static String decrypt(String cipherText, Context context) {
		if (cipherText == null) return null;
		try {
			byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
			if (in.length <= IV_LEN) return null;
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, prefKey(context), new GCMParameterSpec(128, in, 0, IV_LEN));
			return new String(cipher.doFinal(in, IV_LEN, in.length - IV_LEN), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// 형식이 다르거나 인증 태그가 맞지 않음 -> 읽을 수 없는 값
			return null;
		}
	}

	/**
	 * 이전 버전 형식의 값 복호화. 이 빌드 이전에 저장된 값은 없으므로 항상 읽을 수 없는 값(null)으로 취급한다.
	 */
	public static String decryptLegacy(String cipherText) {
		return null;
	}

	public static String encryptBase64(String plain, Context context) {
		if (plain == null) return null;
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(APP_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
			return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch (Exception e) {
			CustomLog.e(e);
			return null;
		}
	}

	public static String makeSha256Key(String str) {
		if (str == null) return null;
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			CustomLog.e(e);
			return null;
		}
	}
}
