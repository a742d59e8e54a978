/*
 * Puts a write-back cache of up to 2000 entries in front of the database taken from another
 * manager. Writes go only to the access-ordered map. An entry reaches the database when it is
 * evicted, when a read finds it under the other type, or when flush, iterator or close runs. Reads
 * return a cached value of the requested type and otherwise fall back to the database.
 */
package com.talvofen.service.bill.livedb;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LRU管理器
 * 
 */
public class LRUManager extends LiveDBManager {
	
	int size = 2000;
	
	/**
	 * Field initializers run in order, so size is already 2000 here and the map evicts once it
	 * holds 2001 entries.
	 */
	private LRUCache cache = new LRUCache(size, size);
	
	public LRUManager(LiveDBManager handler) {
		super(handler.getDB());
	}
	
	@SuppressWarnings("unchecked")
    @Override
	public <T> T getJson(String key, Class<T> clazz) {
		Object v = cache.get(key);
		if(clazz.isInstance(v)) {
			return clazz.cast(v);
		}
		if(v != null) {
			// The cached value is written out first so that the database read below sees it rather
			// than an older stored value.
			flush(new AbstractMap.SimpleEntry<String, Object>(key, v));
		}
		return super.getJson(key, clazz);
	}
	
	@Override
	public byte[] get(String key) {
		Object v = cache.get(key);
		if(v instanceof byte[]) {
			return (byte[]) v;
		}
		if(v != null) {
			flush(new AbstractMap.SimpleEntry<String, Object>(key, v));
		}
		return super.get(key);
	}
	
	@Override
	public <T> void putJson(String key, T obj) {
		this.cache.put(key, obj);
	}
	
	@Override
	public void put(String key, byte[] bytes) {
		this.cache.put(key, bytes);
	}
	
	@Override
	public void delete(String key) {
		this.cache.remove(key);
		super.delete(key);
	}
	
	@Override
	public Iterator<Map.Entry<byte[], byte[]>> iterator() {
	    // The database iterator sees only stored data, so pending writes are written out before
	    // iterating.
	    this.flush();
	    return super.iterator();
	}
	
	@Override
	public void close() {
		this.flush();
		super.close();
	}
	
	public void flush() {
		// Entries are written to the database but also stay in the cache.
		for(Map.Entry<String, Object> entry : cache.entrySet()) {
			flush(entry);
		}
	}
	
	private void flush(Map.Entry<String, Object> entry) {
		Object value = entry.getValue();
		if(value instanceof byte[]) {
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
			// Access order true makes get move an entry to the newest end, so the eldest entry is
			// the least recently used.
			super(initSize, 0.8f, true);
			this.maxSize = maxSize;
		}
		
		@Override
		public boolean removeEldestEntry(Map.Entry<String, Object> entry) {
			// Runs after each put; once the map grows to 2001 entries, the eldest is written to
			// the database and then dropped.
			boolean isFlush = size() > maxSize;
			if(isFlush) {
				flush(entry);
			}
			return isFlush;
		}
	}
}
