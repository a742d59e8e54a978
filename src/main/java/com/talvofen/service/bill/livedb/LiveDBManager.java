/*
 * Wraps a LevelDB store whose keys are strings turned into bytes with the platform charset, and
 * whose values are raw bytes or JSON text. getJson and putJson convert objects through the Json
 * helper. The three-argument getJson parses bytes from the caller with a Jackson mapper that
 * ignores unknown properties. The no-argument constructor sets no database. An iterator starts at
 * the first key and is released through close(Iterator), while close() closes the database.
 */
package com.talvofen.service.bill.livedb;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talvofen.supports.lib.Json;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.iq80.leveldb.DB;
import org.iq80.leveldb.DBIterator;
import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;

/**
 * 本地内嵌数据库管理器
 * 
 */
public class LiveDBManager implements Closeable {
	
	private DB db;
	
	public LiveDBManager() {
		
	}
	
	public LiveDBManager(DB db) {
		this.db = db;
	}
	
	public LiveDBManager(File dbFile) throws IOException {
		Options options = new Options();
		options.createIfMissing(true);
		// 20 * 1024 * 1024 = 20,971,520 bytes of block cache; createIfMissing lets a new directory
		// open as an empty store.
		options.cacheSize(20 * 1024 * 1024);
		DB db = Iq80DBFactory.factory.open(dbFile, options);
		this.db = db;
	}
	
	public <T> T getJson(String key, Class<T> clazz) {
		byte[] bs = db.get(key.getBytes());
		// A missing key and an empty value both read as null.
		if(bs == null || bs.length == 0) {
			return null;
		}
		JsonNode onode = Json.parse(new String(bs));
		return Json.fromJson(onode, clazz);
	}
	
	public <T> T getJson(String key, byte[] bs, Class<T> clazz) {
		if(bs == null || bs.length == 0) {
			return null;
		}
		JsonNode onode = Json.parse(new String(bs));
		
		ObjectMapper mapper = new ObjectMapper();
		//忽略不能识别的属性
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		try {
            return (T) mapper.treeToValue(onode, clazz);
        } catch (Exception e) {
            // Jackson's checked exceptions are rethrown unchecked, with the original as cause.
            throw new RuntimeException(e);
        }
	}
	
	public byte[] get(String key) {
		return db.get(key.getBytes());
	}
	
	public <T> void putJson(String key, T obj) {
		String json = Json.stringify(Json.toJson(obj));
		db.put(key.getBytes(), json.getBytes());
	}
	
	public void put(String key, byte[] bytes) {
		db.put(key.getBytes(), bytes);
	}
	
	public void delete(String key) {
		db.delete(key.getBytes());
	}
	
	public Iterator<Map.Entry<byte[], byte[]>> iterator () {
        DBIterator iter = db.iterator();
        iter.seekToFirst();
		return iter;
	};
	
	public void close(Iterator<Map.Entry<byte[], byte[]>> iterator) {
		// The cast needs an iterator that came from a database-backed iterator().
		DBIterator iter = (DBIterator) iterator;
		IOUtils.closeQuietly(iter);
	}
	
	public void close() {
		// closeQuietly swallows any IOException from closing the database.
		IOUtils.closeQuietly(db);
	}
	
	public DB getDB() {
		return db;
	}
	
}
