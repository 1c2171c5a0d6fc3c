/*
 * Caches one wrapper per preferences file name, so every getInstances call with the same name
 * shares one SharedPreferences object. put picks the editor method from the value's runtime class
 * and applies it. getString reads the raw map, so it can return any stored type as text; the other
 * getters ask for one specific type. Writes made through put or remove are seen by later reads on
 * the same instance at once, even before the disk write finishes.
 */
package com.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * One SharedPreferences file by name, with typed getters and a put that stores a value by its type.
 */
public class SharedPreferenceUtils {
	/**
	 * Keyed by file name. The synchronized getInstances is its only reader and writer, so two
	 * threads asking for the same name get one instance.
	 */
	private static final Map<String, SharedPreferenceUtils> INSTANCES = new HashMap<String, SharedPreferenceUtils>();

	private final SharedPreferences preferences;

	private SharedPreferenceUtils(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public static synchronized SharedPreferenceUtils getInstances(String name, Context context) {
		SharedPreferenceUtils utils = INSTANCES.get(name);
		if (utils == null) {
			utils = new SharedPreferenceUtils(context.getApplicationContext()
					.getSharedPreferences(name, Context.MODE_PRIVATE));
			INSTANCES.put(name, utils);
		}
		return utils;
	}

	/**
	 * Stores the value under its own type (String, int, long, boolean, float, Set of String);
	 * anything else is stored as its text. A null value removes the key.
	 */
	@SuppressWarnings("unchecked")
	public void put(String key, Object value) {
		SharedPreferences.Editor editor = preferences.edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Set) {
			editor.putStringSet(key, (Set<String>) value);
		} else {
			editor.putString(key, value.toString());
		}
		// apply returns at once and writes in the background, while a read right after already
		// sees the new value.
		editor.apply();
	}

	public String getString(String key) {
		return getString(key, null);
	}

	/**
	 * The value as text, whatever type it was put with.
	 */
	public String getString(String key, String defValue) {
		// Reading through getAll avoids a ClassCastException when the key holds another type: an
		// int 5 put earlier comes back as "5".
		Object value = preferences.getAll().get(key);
		return value == null ? defValue : value.toString();
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defValue) {
		// Unlike getString, this throws ClassCastException when the key was put with another type,
		// such as a String.
		return preferences.getInt(key, defValue);
	}

	public long getLong(String key) {
		return getLong(key, 0L);
	}

	public long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void remove(String... keys) {
		// All keys go into one editor, so they are removed in a single apply; with no keys the
		// apply changes nothing.
		SharedPreferences.Editor editor = preferences.edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.apply();
	}
}
