/*
 * Generic cache contract keyed by String, where put returns a String result.
 */
package com.dorridex.shopping.cache;

public interface CacheService<T> {
	public String put(String key, T value);

	public T get(String key);

	public void remove(String key);

	public void clear();
}
