package com.appdynamics.dis.time;

/**
 * Clock reading the system time.
 */
public class SystemClock implements Clock {

    @Override
    public long getCurrentTimeInMillis() {
        return System.currentTimeMillis();
    }
}
