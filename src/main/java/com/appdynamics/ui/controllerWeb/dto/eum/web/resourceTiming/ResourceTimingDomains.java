/*
 * Mutable bean with one row of per-domain resource timing: request count, total and average time,
 * DNS time both as a number and as display text, and a domain group. It can be filled through the
 * seven-argument constructor or through setters after the empty one.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web.resourceTiming;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Resource timing totals of one domain; dnsDisplay is the DNS time as shown ("N/A" when unknown).
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ResourceTimingDomains {

    private String name;
    private long hit;
    private double totalTime;
    /**
     * Stored as given, not computed from totalTime and hit; a caller passing totalTime 300 and hit
     * 3 must pass 100 itself to keep the row consistent.
     */
    private double averageTime;
    private double dns;
    private String dnsDisplay;
    private String domainGroup;

    public ResourceTimingDomains() {
    }

    /**
     * Arguments are assigned in declaration order with no checks, so nulls and negative numbers
     * are kept as given.
     */
    public ResourceTimingDomains(String name, long hit, double totalTime, double averageTime, double dns, String dnsDisplay, String domainGroup) {
        this.name = name;
        this.hit = hit;
        this.totalTime = totalTime;
        this.averageTime = averageTime;
        this.dns = dns;
        this.dnsDisplay = dnsDisplay;
        this.domainGroup = domainGroup;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getHit() {
        return hit;
    }

    public void setHit(long hit) {
        this.hit = hit;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(double totalTime) {
        this.totalTime = totalTime;
    }

    public double getAverageTime() {
        return averageTime;
    }

    public void setAverageTime(double averageTime) {
        this.averageTime = averageTime;
    }

    public double getDns() {
        return dns;
    }

    public void setDns(double dns) {
        this.dns = dns;
    }

    public String getDnsDisplay() {
        return dnsDisplay;
    }

    public void setDnsDisplay(String dnsDisplay) {
        this.dnsDisplay = dnsDisplay;
    }

    public String getDomainGroup() {
        return domainGroup;
    }

    public void setDomainGroup(String domainGroup) {
        this.domainGroup = domainGroup;
    }
}
