/*
 * Carries one custom dashboard: id, name, account, creator and last modifier with their
 * timestamps, and a free-form content map. The seven-argument constructor sets everything except
 * the content, which only setDashboardContent fills. The no-argument constructor leaves every
 * field at null or 0.
 */
package com.appdynamics.controller.api.dashboard.v4.dto;

import java.util.Map;

public class CustomDashboardV4 {
    /**
     * Arbitrary key-value content, stored by reference; null until the setter is called.
     */
    private Map<String,Object> dashboardContent;
    /**
     * Boxed, so unlike accountId it can be null, as it is after the no-argument constructor.
     */
    private Long id;
    private String name;
    private long accountId;
    private String createdBy;
    private long createdOn;
    private String modifiedBy;
    private long modifiedOn;

    public CustomDashboardV4() {
    }

    public CustomDashboardV4(Long id, String name, long accountId, String createdBy, long createdOn, String modifiedBy, long modifiedOn) {
        this.id = id;
        this.name = name;
        this.accountId = accountId;
        this.createdBy = createdBy;
        this.createdOn = createdOn;
        this.modifiedBy = modifiedBy;
        this.modifiedOn = modifiedOn;
    }

    public Map<String,Object> getDashboardContent() {
        return dashboardContent;
    }

    public void setDashboardContent(Map<String,Object> dashboardContent) {
        this.dashboardContent = dashboardContent;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getAccountId() {
        return accountId;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public long getModifiedOn() {
        return modifiedOn;
    }
}
