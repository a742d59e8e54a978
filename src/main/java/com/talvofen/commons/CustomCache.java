package com.talvofen.commons;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 线程安全的 LRU 缓存：超过最大条数时淘汰最久未访问的条目。
 *
 * @param <K> 键
 * @param <V> 值
 */
public class CustomCache<K, V> {

  private final Map<K, V> map;

  /**
   * @param initialCapacity 初始容量
   * @param maxSize         最大条数
   */
  public CustomCache(int initialCapacity, final int maxSize) {
    this.map = new LinkedHashMap<K, V>(Math.max(initialCapacity, 1), 0.75f, true) {
      private static final long serialVersionUID = 1L;

      @Override
      protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
      }
    };
  }

  /**
   * 取值，不存在时返回 null
   */
  public synchronized V get(K key) {
    return map.get(key);
  }

  /**
   * 放入（覆盖同键旧值）
   */
  public synchronized void put(K key, V value) {
    map.put(key, value);
  }
}
