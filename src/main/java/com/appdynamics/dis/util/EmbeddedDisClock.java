package com.appdynamics.dis.util;

import com.appdynamics.dis.time.Clock;
import com.fenvetra.ee.util.clock.ClockUtils;

/**
 * Implementation of {@link Clock} backed by {@link ClockUtils}
 */
public class EmbeddedDisClock implements Clock {

    /**
     * Time comes from the controller's ClockUtils, so DIS code sees the same clock as the
     * controller.
     */
    @Override
    public long getCurrentTimeInMillis() {
        return ClockUtils.getCurrentTime();
    }
}
