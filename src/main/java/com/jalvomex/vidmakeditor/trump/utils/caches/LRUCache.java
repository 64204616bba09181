/*
 * Fixed-capacity least-recently-used map: a HashMap holds the values and a LinkedList orders the
 * keys from oldest to newest use. get and put move a key to the tail, and putting a new key while
 * full evicts the head. Every method locks the instance, but keySet and valueList return the map's
 * live views, so iterating them happens outside the lock.
 */
package com.jalvomex.vidmakeditor.trump.utils.caches;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LRUCache<K, T> {
    private int mCacheSize = 1;
    private Map<K, T> mMapData;
    private List<K> mDataList;

    public LRUCache(int size) {
        this.mCacheSize = size;

        mMapData = new HashMap<K, T>();
        mDataList = new LinkedList<K>();
    }

    public synchronized Set<K> keySet() {
        return mMapData.keySet();
    }

    public synchronized Collection<T> valueList() {
        return mMapData.values();
    }

    public synchronized boolean contains(K key) {
        return mMapData.containsKey(key);
    }

    /**
     * Returns null both for a missing key and for a key stored with null; only a hit counts as a
     * use.
     */
    public synchronized T get(K key) {
        T data = null;

        if (mMapData.containsKey(key)) {
            // LinkedList.remove by key walks the list, so each hit costs time linear in the cache
            // size.
            mDataList.remove(key);
            mDataList.add(key);

            data = mMapData.get(key);
        }

        return data;
    }

    public synchronized void put(K key, T data) {
        // Replacing an existing key never evicts; it updates the value and marks the key newest.
        if (mMapData.containsKey(key)) {
            mDataList.remove(key);
            mDataList.add(key);
            mMapData.put(key, data);
        } else {
            // Example with size 2 holding A then B: putting C removes A, the least recently used
            // key.
            if (mDataList.size() >= mCacheSize) {
                remove(mDataList.get(0));
            }

            mMapData.put(key, data);
            mDataList.add(key);
        }
    }

    public synchronized T remove(K key) {
        T removedData = mMapData.remove(key);
        mDataList.remove(key);

        return removedData;
    }

    public synchronized void clear() {
        mMapData.clear();
        mDataList.clear();
    }
}
