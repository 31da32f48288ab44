/*
 * Wraps the app's default SharedPreferences for a given Context. Booleans are stored and read as
 * plain values, while strings pass through CryptoUtil: setPrefDataString encrypts them and
 * getPrefDataString decrypts them. On read it falls back to CryptoUtil.decryptLegacy and then to
 * the caller's default. Every method opens the default preferences afresh and writes through its
 * own Editor, so the Context is the only state held.
 */
package com.mirenia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.Set;

public class PrefUtil {
	/**
	 * Context used by every method that takes no Context argument, to reach the default
	 * preferences.
	 */
	Context context;

	public static String TBROAD_SETGUEST_CARM = "TBROAD_SETGUEST_CARM";

	public PrefUtil(Context context) {
		this.context = context;
	}

	/**
	 * Reads a plain, unencrypted boolean and returns defualtTF when the key is absent.
	 */
	public Boolean getPrefDataBool(String keyValue, Boolean defualtTF) {
		String prefName = keyValue;

		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(prefName, defualtTF);

	}

	/**
	 * Strings are stored encrypted, so the default is encrypted too and handed to getString. A
	 * missing key then decrypts back to defualtStr through the same path as a stored value. Any
	 * exception, such as one from CryptoUtil, leaves the result null.
	 */
	public String getPrefDataString(String keyValue, String defualtStr) {
		String prefName = keyValue;
		String value = null;

		try {
			// Every space is removed from the key before lookup, so "my key" reads the entry
			// "mykey".
			prefName = prefName.replace(" ", "");

			String defualtStr_Enc = null;

			if (defualtStr != null) {
				defualtStr_Enc = CryptoUtil.encrypt(defualtStr, context);
			}

			String prefEncryptedValue = PreferenceManager.getDefaultSharedPreferences(context).getString(prefName, defualtStr_Enc);

			if (prefEncryptedValue != null) {
				value = CryptoUtil.decrypt(prefEncryptedValue, context);
			}

			// this is for getting value from the value encrypted by old version
			if (value == null) {
				// When current decryption yields null, the stored text is tried with
				// decryptLegacy. If that also yields null, the plain defualtStr is returned.
				if (prefEncryptedValue != null) {
					value = CryptoUtil.decryptLegacy(prefEncryptedValue);
				}

				if (value == null) {
					value = defualtStr;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * Removes every preference except new_version, maket_url, banner_list, category_banner,
	 * userIpKr, guide, isFirstPopup and initpush. The kept keys are taken out of the key set from
	 * getAll so the loop skips them, and all deletions go out in one synchronous commit.
	 */
	public void removeAllPref() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();

		Map<String, ?> keys = pref.getAll();

		Set<String> key_Set = keys.keySet();

		if (key_Set.contains("new_version")) {
			key_Set.remove("new_version");
		}

		if (key_Set.contains("maket_url")) {
			key_Set.remove("maket_url");
		}

		if (key_Set.contains("banner_list")) {
			key_Set.remove("banner_list");
		}

		if (key_Set.contains("category_banner")) {
			key_Set.remove("category_banner");
		}

		if (key_Set.contains("userIpKr")) {
			key_Set.remove("userIpKr");
		}

		if (key_Set.contains("guide")) {
			key_Set.remove("guide");
		}

		if (key_Set.contains("isFirstPopup")) {
			key_Set.remove("isFirstPopup");
		}

		for (String key : key_Set) {
			// initpush is kept by this check rather than by being taken out of the set above.
			if (!key.equals("initpush")) {
				editor.remove(key);
			}
		}

		editor.commit();
	}

	/**
	 * Removes one key and commits synchronously; an absent key leaves the preferences unchanged.
	 */
	public void removePref(String keyValue) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = pref.edit();
		editor.remove(keyValue);
		editor.commit();
	}

	/**
	 * Removes only the four version and banner keys, each only if present, in one commit. No other
	 * key is touched.
	 */
	public void removeVersionInfo() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		Map<String, ?> keys = pref.getAll();

		Set<String> key_Set = keys.keySet();

		if (key_Set.contains("new_version")) {
			editor.remove("new_version");
		}

		if (key_Set.contains("maket_url")) {
			editor.remove("maket_url");
		}

		if (key_Set.contains("banner_list")) {
			editor.remove("banner_list");
		}

		if (key_Set.contains("category_banner")) {
			editor.remove("category_banner");
		}

		editor.commit();
	}

	/**
	 * Writes a plain boolean without encryption, so getPrefDataBool reads it back directly.
	 */
	public void setPrefDataBool(String key, Boolean value) {
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
		prefs.putBoolean(key, value).apply();
		prefs.commit();
	}

	/**
	 * Stores the CryptoUtil-encrypted value under the key as given. If encryption throws, the
	 * exception is printed and nothing is written.
	 */
	public void setPrefDataString(String key, String value) {
		Editor prefs = null;

		try {
			prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();

			prefs.putString(key, CryptoUtil.encrypt(value, context));
			prefs.commit();

			CustomLog.d("key  = > %s Value = > %s", key, CryptoUtil.encrypt(value, context));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same as getPrefDataBool, but reads the preferences of the passed Context instead of the
	 * stored one.
	 */
	public Boolean getPrefDataBool(Context c, String keyValue, Boolean defualtTF) {
		String prefName = keyValue;

		return PreferenceManager.getDefaultSharedPreferences(c).getBoolean(prefName, defualtTF);

	}

	/**
	 * Same as setPrefDataBool, but writes through the passed Context.
	 */
	public void setPrefDataBool(Context c, String key, Boolean value) {
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(c).edit();
		prefs.putBoolean(key, value).apply();
		prefs.commit();
	}

}
