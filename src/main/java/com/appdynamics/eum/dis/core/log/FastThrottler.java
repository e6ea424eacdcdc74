package com.appdynamics.eum.dis.core.log;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Lets at most a given number of tickets through per time period, without locking.
 */
public class FastThrottler {

    private final long periodMs;
    private final long ticketsPerPeriod;
    private final AtomicLong periodStartMs = new AtomicLong(Long.MIN_VALUE);
    private final AtomicLong ticketsTaken = new AtomicLong();

    public FastThrottler(long periodMs, long ticketsPerPeriod) {
        this.periodMs = periodMs;
        this.ticketsPerPeriod = ticketsPerPeriod;
    }

    /**
     * @return true when a ticket is left in the current period, which is then used up
     */
    public boolean tryTakeTicket(long nowMs) {
        long start = periodStartMs.get();
        if (start == Long.MIN_VALUE || nowMs - start >= periodMs) {
            if (periodStartMs.compareAndSet(start, nowMs)) {
                ticketsTaken.set(0);
            }
        }
        return ticketsTaken.incrementAndGet() <= ticketsPerPeriod;
    }
}
