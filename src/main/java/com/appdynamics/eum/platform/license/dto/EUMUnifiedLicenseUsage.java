/*
 * License usage of one consumer: a cycle total plus points over time.
 */
package com.appdynamics.eum.platform.license.dto;

import java.io.Serializable;

public class EUMUnifiedLicenseUsage implements Serializable {

    private static final long serialVersionUID = 1L;

    public String consumer;
    /**
     * Units consumed in the current billing cycle.
     */
    public long unitsConsumedInThisBillingCycle;
    public DataPoint[] dataPoints;

    /**
     * The units consumed at one point in time.
     */
    public static class DataPoint implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Time of this data point.
         */
        public long timestamp;
        public long numberOfUnits;
    }
}
