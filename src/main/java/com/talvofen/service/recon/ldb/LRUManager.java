/*
 * A write-back cache in front of the LevelDB handle of another manager. Puts go only into an
 * access-ordered map. Entries reach the database when evicted past maxSize, on flush, before
 * iterator(), and on close(). Reads try the cache first and fall back to the database. Cached
 * values are either byte arrays or objects, and flushing picks put or putJson to match.
 */
package com.talvofen.service.recon.ldb;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LRUManager extends LiveDBManager {
	/**
	 * The cache starts with capacity for 20000 entries and is capped at 100000.
	 */
	int size = 20000;
	int maxSize = 100000;
	private LRUCache cache = new LRUCache(size, maxSize);

	public LRUManager(LiveDBManager handler) {
		// The handler's DB object is shared, so close() here closes the same database the handler
		// uses.
		super(handler.getDB());
	}

	@Override
	public <T> T getJson(String key, Class<T> clazz) {
		// The cached object is returned through an unchecked cast, without a JSON round trip.
		T v = (T) cache.get(key);
		if (v != null) {
			return v;
		} else {
			return super.getJson(key, clazz);
		}
	}

	@Override
	public byte[] get(String key) {
		byte[] v = (byte[]) cache.get(key);
		if (v != null) {
			return v;
		} else {
			return super.get(key);
		}
	}

	@Override
	public <T> void putJson(String key, T obj) {
		cache.put(key, obj);
	}

	@Override
	public void put(String key, byte[] bytes) {
		cache.put(key, bytes);
	}

	@Override
	public void delete(String key) {
		// Removing the key from both the cache and the DB stops a later read from falling through
		// to a stored old value.
		cache.remove(key);
		super.delete(key);
	}

	@Override
	public Iterator<Map.Entry<byte[], byte[]>> iterator() {
		// Flushing first lets the database iterator see values that so far exist only in the
		// cache.
		this.flush();
		return super.iterator();
	}

	@Override
	public void close() {
		this.flush();
		super.close();
	}

	public void flush() {
		// Every cached entry is written, but the cache is not cleared, so entries stay readable
		// from memory.
		for (Map.Entry<String, Object> entry : cache.entrySet()) {
			flush(entry);
		}
	}

	private void flush(Map.Entry<String, Object> entry) {
		Object value = entry.getValue();
		// Byte arrays are stored raw, and anything else is serialised to JSON by the parent
		// putJson.
		if (value instanceof byte[]) {
			byte[] bytes = (byte[]) value;
			super.put(entry.getKey(), bytes);
		} else {
			super.putJson(entry.getKey(), value);
		}
	}

	public class LRUCache extends LinkedHashMap<String, Object> {
		private static final long serialVersionUID = 1L;
		private int maxSize;

		public LRUCache(int initSize, int maxSize) {
			// With access order true, each get moves an entry to the end, so the eldest is the
			// least recently used. The load factor is 0.8.
			super(initSize, 0.8f, true);
			this.maxSize = maxSize;
		}

		// 当map中的数据量大于指定的缓存个数的时候，自动移除最老的数据
		@Override
		public boolean removeEldestEntry(Map.Entry<String, Object> entry) {
			// Runs after each insert. When the map reaches 100001 entries, the eldest is written
			// to LevelDB and then dropped, so its value is not lost.
			boolean isFlush = size() > maxSize;
			if (isFlush) {
				flush(entry);
			}
			return isFlush;
		}
	}

}
