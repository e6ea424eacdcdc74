/*
 * A long held in a volatile field, so each get sees the latest write from any thread.
 */
package com.fenvetra.ee.util.javaspecific.atomic;

import com.fenvetra.ee.util.spi.IAgentVolatileLong;

public class AgentVolatileLongImpl implements IAgentVolatileLong {

    public static long MIN_VALUE = Long.MIN_VALUE;

    private volatile long value;

    public AgentVolatileLongImpl(long initialValue) {
        this.value = initialValue;
    }

    public AgentVolatileLongImpl() {
        this.value = 0l;
    }


    public long get() {
        return value;
    }

    public void set(long value) {
        this.value = value;
    }

    public long postIncrement() {
        // Returns the value before the change: from 3 this gives 3 and stores 4, while
        // preIncrement gives 4.
        return this.value++;
    }

    public long preIncrement() {
        return ++this.value;
    }

    public long postDecrement() {
        return this.value--;
    }

    public long preDecrement() {
        return --this.value;
    }

    @Override
    public String toString() {
        return Long.toString(this.value);
    }
}
