/*
 * Registers values by key; the first non-null value stored for a key is returned by later
 * registrations, and StringEnum uses this to share one String instance per content.
 */
package com.telvilix.mhsdk.util;

import java.util.HashMap;

public class ExtendEnum<K,V> {
	private final HashMap<K,V> valuesByKey = new HashMap<K,V>();
	public V register(K key, V value) {
		if (key == null)
			return value;
		V existingValue = valuesByKey.get(key);
		if (existingValue == null) {
			valuesByKey.put(key, value);
			MxLog.debug("new enum:", this, key, value);
			return value;
		} else {
			return existingValue;
		}
	}
	public static class StringEnum extends ExtendEnum<String,String> {
		public String intern(String str) {
			return this.register(str, str);
		}
	}
}
