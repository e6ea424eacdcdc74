/*
 * Serializable summary of a custom dashboard, filled either by setters or by copying a
 * CustomDashboardV2. Creation and modification times are kept as epoch milliseconds in long
 * fields, and the Date overloads convert to that form. The copy constructor routes most values
 * through the setters, so a Date-typed source time goes through that conversion.
 */
package com.appdynamics.mobileapp.dto.v1;

import com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2;
import java.io.Serializable;
import java.util.Date;

public class CustomDashboardSummaryV1 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private long id;
    private boolean builtIn;
    /**
     * A stored 0 stands for an absent time and cannot be told apart from a time exactly at the
     * epoch; 0 is also the default before any setter runs.
     */
    private long createdOn;
    private String createdBy;
    private String description;
    private String modifiedBy;
    private long modifiedOn;
    private String securityToken;

    public void setName(String name) {
        this.name = name;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setBuiltIn(boolean builtIn) {
        this.builtIn = builtIn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    /**
     * Takes the time as ms since the epoch; no date gives 0.
     */
    public void setCreatedOn(Date createdOn) {
        // For example, a Date 1500 ms after the epoch stores 1500, and the long overload stores
        // its argument unchanged.
        this.createdOn = createdOn == null ? 0L : createdOn.getTime();
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public void setModifiedOn(long modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    /**
     * Takes the time as ms since the epoch; no date gives 0.
     */
    public void setModifiedOn(Date modifiedOn) {
        this.modifiedOn = modifiedOn == null ? 0L : modifiedOn.getTime();
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public CustomDashboardSummaryV1() {
    }

    /**
     * Copies the matching values of the given CustomDashboardV2.
     */
    public CustomDashboardSummaryV1(CustomDashboardV2 that) {
        setName(that.getName());
        setId(that.getId());
        setBuiltIn(that.isBuiltIn());
        // The declared return type of the source getter fixes at compile time which setCreatedOn
        // overload runs, and the same holds for setModifiedOn below.
        setCreatedOn(that.getCreatedOn());
        setCreatedBy(that.getCreatedBy());
        setDescription(that.getDescription());
        setModifiedBy(that.getModifiedBy());
        setModifiedOn(that.getModifiedOn());
        this.securityToken = that.getSecurityToken();
    }
}
