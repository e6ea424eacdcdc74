/*
 * Serializable setting that limits collection to the last given number of hours.
 */
package com.appdynamics.analytics.log.shared.dto;

import java.io.Serializable;

public class TimestampFilterConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A primitive int, so an unset value reads as 0.
     */
    private int collectLastNHours;

    public void setCollectLastNHours(int collectLastNHours) {
        this.collectLastNHours = collectLastNHours;
    }
}
