package com.appdynamics.platform.services.license.dto;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A license rule: the access key agents use and the license units it entitles, with its peak usage
 * over the queried time range.
 */
public class LicenseRuleDto {
    private String id;
    private String name;
    private String accessKey;
    private Collection<LicenseRuleEntitlementDto> entitlements = new ArrayList<>();
    private int peakUsage;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public Collection<LicenseRuleEntitlementDto> getEntitlements() {
        return entitlements;
    }

    public void setEntitlements(Collection<LicenseRuleEntitlementDto> entitlements) {
        this.entitlements = entitlements;
    }

    public int getPeakUsage() {
        return peakUsage;
    }

    public void setPeakUsage(int peakUsage) {
        this.peakUsage = peakUsage;
    }
}
