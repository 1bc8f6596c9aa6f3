/*
 * Caches compiled regular expressions by their source string, evicting the least recently used
 * once more than capacity are held.
 */
package net.bravidor.geocoder.support;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class PatternCache {
  private LruMap<String, Pattern> cache;

  public PatternCache(int capacity) {
    cache = new LruMap<String, Pattern>(capacity);
  }

  public Pattern getPattern(String pattern) {
    Pattern matcher = cache.get(pattern);
    // Two threads missing the same key may both compile it; the later put wins.
    if (matcher == null) {
      matcher = Pattern.compile(pattern);
      cache.put(pattern, matcher);
    }
    return matcher;
  }

  private static class LruMap<K, V> {
    private int capacity;
    private LinkedHashMap<K, V> map;

    public LruMap(int capacity) {
      this.capacity = capacity;
      // Access order true makes get move an entry to the end, so get also changes the map and is
      // synchronized like put.
      map = new LinkedHashMap<K, V>(capacity * 4 / 3 + 1, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> entry) {
          return size() > LruMap.this.capacity;
        }
      };
    }

    public synchronized V get(K key) {
      return map.get(key);
    }

    public synchronized void put(K key, V val) {
      map.put(key, val);
    }
  }
}
