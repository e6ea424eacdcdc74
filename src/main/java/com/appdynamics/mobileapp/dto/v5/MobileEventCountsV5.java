/*
 * Carries the number of new mobile crashes, copied from the controller's event counts; the empty
 * constructor leaves it at zero.
 */
package com.appdynamics.mobileapp.dto.v5;

import com.fenvetra.ee.controller.api.dto.MobileEventCounts;
import java.io.Serializable;

public class MobileEventCountsV5 implements Serializable {

    private static final long serialVersionUID = 1L;

    private int mobileNewCrashCount;

    public int getMobileNewCrashCount() {
        return mobileNewCrashCount;
    }

    public MobileEventCountsV5() {
    }

    /**
     * Copies the matching values of the given MobileEventCounts.
     */
    public MobileEventCountsV5(MobileEventCounts that) {
        // Only this one count is taken from the source; a null source throws.
        this.mobileNewCrashCount = that.getMobileNewCrashCount();
    }
}
