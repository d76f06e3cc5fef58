/*
 * Wraps one named SharedPreferences file with a single editor, created in the constructor and
 * reused by every write. Each write method stages its changes and then calls commit, so the data
 * is saved before the method returns. Reads fall back to fixed defaults when a key is absent: an
 * empty string, false, 0 or the caller's default. The Base64 overloads encode on write and decode
 * on read, so a key written one way must be read the same way.
 */
package com.valtanor.ui.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.util.Map;
import java.util.Set;

public class SharedPreferencesUtil {

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public SharedPreferencesUtil(Context context, String preference_name) {
		sp = context.getSharedPreferences(preference_name, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public SharedPreferencesUtil(Context context, String preference_name, int mode) {
		sp = context.getSharedPreferences(preference_name, mode);
		editor = sp.edit();
	}

	/**
	 * <p>
	 * 参   数： obj 键值对
	 * </p>
	 * <p>
	 * 功   能： 持久化
	 * </p>
	 */
	public void insertOrUpdate(Map<String, String> obj) {
		Set<String> keys = obj.keySet();
		for (String key : keys) {
			editor.putString(key, obj.get(key));
		}
		editor.commit();
	}

	/**
	 * <p>
	 * 功   能： 持久化，支持Integer、Long、Boolean、String
	 * </p>
	 */
	public void insertOrUpdate(String key, Object obj) {

		// Any other type, including null, is skipped. Commit still runs and saves whatever else
		// was already staged on the shared editor.
		if (obj instanceof Integer) {
			editor.putInt(key, (Integer) obj);
		} else if (obj instanceof Long) {
			editor.putLong(key, (Long) obj);
		} else if (obj instanceof Boolean) {
			editor.putBoolean(key, (Boolean) obj);
		} else if (obj instanceof String) {
			editor.putString(key, (String) obj);
		}

		editor.commit();

	}

	public void insertOrUpdate(String key, String obj, boolean isBase64) {
		if (isBase64) {
			// The bytes come from the platform default charset, and getString(key, true) turns
			// them back into text with that same charset.
			String value = Base64.encodeToString(obj.getBytes(),
					Base64.DEFAULT);
			insertOrUpdate(key, value);
		} else {
			insertOrUpdate(key, obj);
		}
	}

	/**
	 * <p>
	 * 功   能： 清空所有持久化数据
	 * </p>
	 */
	public void deleteAll() throws Exception {
		editor.clear();
		editor.commit();
	}

	public void delete(String key) {
		editor.remove(key);
		editor.commit();
	}

	/**
	 * <p>
	 * 功   能： 根据KEY取持久化数据
	 * </p>
	 * <p>
	 * 返   回： String，不存在时为空串
	 * </p>
	 */
	public String getString(String key) {

		if (sp != null) {
			return sp.getString(key, "");
		}

		return "";
	}

	public String getString(String key, boolean isBase64) {
		if (isBase64) {
			byte[] base64 = Base64.decode(getString(key), Base64.DEFAULT);
			return new String(base64);
		} else {
			return getString(key);
		}
	}

	public Boolean getBoolean(String key) {
		if (sp != null) {
			return sp.getBoolean(key, false);
		}
		return false;
	}

	public long getLong(String key, long defaulttime) {
		if (sp != null) {
			return sp.getLong(key, defaulttime);
		}
		return defaulttime;
	}

	public int getInt(String key) {

		if (sp != null) {
			return sp.getInt(key, 0);
		}
		return 0;

	}
	
	public int getInt(String key, int def) {

		if (sp != null) {
			return sp.getInt(key, def);
		}
		return def;

	}

	/**
	 * Changes staged through this shared editor are saved by the next commit that any write method
	 * of this class makes.
	 */
	public SharedPreferences.Editor getEditor() {
		return editor;
	}

}
