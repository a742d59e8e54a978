/*
 * Every read returns null, writes and deletes are ignored, and iteration yields nothing, so
 * callers can make the usual manager calls with no database behind them.
 */
package com.talvofen.service.bill.livedb;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class EmptyManager extends LiveDBManager {

    @Override
    public <T> T getJson(String key, Class<T> clazz) {
        return null;
    }
    
    @Override
    public <T> T getJson(String key, byte[] bs, Class<T> clazz) {
        return null;
    }
    
    @Override
    public byte[] get(String key) {
        return null;
    }
    
    @Override
    public <T> void putJson(String key, T obj) {
        // do nothing
    }
    
    @Override
    public void put(String key, byte[] bytes) {
        // do nothing
    }
    
    @Override
    public void delete(String key) {
        // do nothing
    }
    
    @Override
    public Iterator<Map.Entry<byte[], byte[]>> iterator() {
        // The raw empty list gives an iterator with no entries, so close(Iterator) below has
        // nothing to release.
        return Collections.EMPTY_LIST.iterator();
    }
    
    @Override
    public void close(Iterator<Map.Entry<byte[], byte[]>> iterator) {
        // do nothing
    }
}
