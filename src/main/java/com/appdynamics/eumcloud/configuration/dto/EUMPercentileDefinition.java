/*
 * Holds one percentile as a double, with a no-argument constructor and a constructor that sets the
 * value.
 */
package com.appdynamics.eumcloud.configuration.dto;

import java.io.Serializable;

public class EUMPercentileDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The value is not range-checked, so both 95.0 and 0.95 are stored as given; the no-argument
     * constructor leaves it at 0.0.
     */
    private double percentile;

    public double getPercentile() {
        return percentile;
    }

    public void setPercentile(double percentile) {
        this.percentile = percentile;
    }

    public EUMPercentileDefinition() {
    }

    public EUMPercentileDefinition(double percentile) {
        this.percentile = percentile;
    }
}
