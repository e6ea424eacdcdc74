/*
 * Per-domain resource timing figures: name, domain group, hit count, DNS time, total time and
 * average time. The average is stored as its own field rather than computed from the total and the
 * hit count, so nothing here keeps the three consistent.
 */
package com.appdynamics.eumcloud.browserevent.dto;

import java.io.Serializable;

public class EUMCloudEventResTimeDomain implements Serializable {

    private static final long serialVersionUID = 1L;

    private double dns;
    private String name;
    private long hit;
    private double totalTime;
    private double averageTime;
    private String domainGroup;

    public double getDns() {
        return dns;
    }

    public String getName() {
        return name;
    }

    public long getHit() {
        return hit;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public double getAverageTime() {
        return averageTime;
    }

    public String getDomainGroup() {
        return domainGroup;
    }
}
