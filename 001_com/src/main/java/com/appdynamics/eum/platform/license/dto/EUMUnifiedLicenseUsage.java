package com.appdynamics.eum.platform.license.dto;

import java.io.Serializable;

public class EUMUnifiedLicenseUsage implements Serializable {

    private static final long serialVersionUID = 1L;

    public String consumer;
    public long unitsConsumedInThisBillingCycle;
    public Object dataPoints;
}
