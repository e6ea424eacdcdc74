/*
 * Serializable read-only copy of the error and slow snapshot counts from an EventCounts object,
 * filled by the copy constructor.
 */
package com.appdynamics.mobileapp.dto.v1;

import com.fenvetra.ee.controller.api.dto.EventCounts;
import java.io.Serializable;

public class EventCountsV1 implements Serializable {

    private static final long serialVersionUID = 1L;

    private long errorSnspshots;
    private long slowSnspshots;

    public long getErrorSnspshots() {
        return errorSnspshots;
    }

    public long getSlowSnspshots() {
        return slowSnspshots;
    }

    public EventCountsV1() {
    }

    /**
     * Copies the matching values of the given EventCounts.
     */
    public EventCountsV1(EventCounts that) {
        // A null source throws NullPointerException; the default constructor leaves both counts 0.
        this.errorSnspshots = that.getErrorSnspshots();
        this.slowSnspshots = that.getSlowSnspshots();
    }
}
