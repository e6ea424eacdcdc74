/*
 * Pairs a resource name with a long delay value; the name is null and the delay 0 until set, and
 * no unit is enforced here.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Time a call element was delayed waiting for a resource.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ResourceDelay implements Serializable {
    private static final long serialVersionUID = 1L;

    private String resourceName;
    /**
     * Stored as given with no range check, so negative values are kept.
     */
    private long delayTime;

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(long delayTime) {
        this.delayTime = delayTime;
    }

}
