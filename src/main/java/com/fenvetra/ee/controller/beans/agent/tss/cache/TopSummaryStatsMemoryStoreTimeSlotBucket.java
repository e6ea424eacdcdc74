/*
 * Keeps one time slot's entries as a concurrent map from TssKey to TssValue, tagged with a fixed
 * bucketId and the slot's timestamp. A bucket is reused for a new slot through refresh, which
 * resets its timestamp and its contents together.
 */
package com.fenvetra.ee.controller.beans.agent.tss.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class represents the time slot buckets which will contain all the TSS Cache data
 * for that particular five min or hour slots.
 */
public class TopSummaryStatsMemoryStoreTimeSlotBucket implements Serializable
{
    /**
     * Slot time in milliseconds, which printTimeSlotBucket shows as a Date; it stays 0 until
     * setTimestamp or refresh is called.
     */
    private long timestamp;
    private int bucketId;

    private Map<TssKey, TssValue> map;

    public TopSummaryStatsMemoryStoreTimeSlotBucket(int bucketId)
    {
        map = new ConcurrentHashMap<TssKey, TssValue>();
        this.bucketId = bucketId;
    }

    public TssValue get(TssKey key)
    {
        TssValue values = map.get(key);
        return values;

    }

    /**
     * Returns the value previously stored under the key, or null if there was none;
     * ConcurrentHashMap throws NullPointerException for a null key or value.
     */
    public TssValue put(TssKey key, TssValue value)
    {
        TssValue returnValue= map.put(key, value);
        return returnValue;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public int getBucketId() {
        return bucketId;
    }

    /**
     * Swaps in a new empty map instead of clearing the old one, so every entry of the previous
     * slot is dropped at once.
     */
    public void refresh(long timestamp)
    {
        this.timestamp = timestamp;
        this.map = new ConcurrentHashMap<TssKey, TssValue>();
    }


    /**
     * For each key, lists its four fields and then the ids that TssValue.collectIds appends to a
     * fresh list.
     */
    public String printTimeSlotBucket() {
        StringBuilder builder = new StringBuilder();
        builder.append("Bucket ID : " + bucketId);
        builder.append(" >>>>>> Timestamp : " + new Date(timestamp) + " \n");

        Set<TssKey> keys = map.keySet();
        for (TssKey key : keys) {
            builder.append("Node ID: " + key.getEntityId() + "\n");
            builder.append("Node Type: " + key.getType() + "\n");
            builder.append("Node ToComponentType: " + key.getToComponentType() + "\n");
            builder.append("Node ToComponentId: " + key.getToComponentId() + "\n");

            builder.append("TSS ID List: ");
            List<Long> list = new ArrayList<Long>();

            TssValue value = map.get(key);
            value.collectIds(list);

            for (long tssId : list) {
                builder.append(tssId + ", ");
            }
            builder.append("\n------------------\n");
        }
        return builder.toString();
    }

    /**
     * Sums size() over every TssValue, so the count is of stored values, not of keys.
     */
    public int getTotalValuesCount() {
        int ret = 0;
        for(TssValue value : map.values()) {
            ret += value.size();
        }
        return ret;
    }
}
