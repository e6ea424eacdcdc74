/*
 * Pairs a fixed minute timestamp, set once at construction, with a thread-safe counter of upload
 * attempts recorded against it.
 */
package com.fenvetra.ee.controller.beans;

import java.util.concurrent.atomic.AtomicLong;

public  class EntityDataUploadedInCurrentMinute
{
    private final AtomicLong totalUploadAttempts = new AtomicLong();
    private final  long timeStamp;

    public EntityDataUploadedInCurrentMinute(final long timestamp) {
        this.timeStamp = timestamp;
    }

    public long getCurrentMinuteTimestamp() {
        return timeStamp;
    }

    /**
     * The increment is atomic, so concurrent callers each get a distinct count, starting at 1.
     */
    public long incrementAndGetNumUploadAttempts() {
        return totalUploadAttempts.incrementAndGet();
    }
}
