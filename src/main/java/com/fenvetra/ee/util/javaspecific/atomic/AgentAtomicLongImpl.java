/*
 * An atomic long that adds subtraction by a given amount.
 */
package com.fenvetra.ee.util.javaspecific.atomic;

import com.fenvetra.ee.util.spi.IAgentAtomicLong;

import java.util.concurrent.atomic.AtomicLong;

public class AgentAtomicLongImpl extends AtomicLong implements IAgentAtomicLong {

    public AgentAtomicLongImpl() {
    }

    public AgentAtomicLongImpl(long value) {
        super(value);
    }

    public long decrementValueAndGet(long val) {
        // ~val + 1 is the two's-complement negation, so val 5 adds -5. Long.MIN_VALUE negates to
        // itself.
        return addAndGet((~val + 1) );
    }

}
