/*
 * Pairs a queued object with its timestamp so that a priority queue hands items back in timestamp
 * order.
 */
package com.appdynamics.cluster.pipeline;

import lombok.Getter;

public class QueueItem<T> implements Comparable<QueueItem>
{
    @Getter
    private final long timestamp;
    @Getter
    private final T item;

    public QueueItem(long timestamp, T item)
    {
        this.timestamp = timestamp;
        this.item = item;
    }

    @Override
    public int compareTo(QueueItem o)
    {
        // The smaller timestamp sorts first: 5 against 9 gives -4.
        return (int)(timestamp - o.timestamp);
    }
}
