/*
 * Serializable read-only copy of an incident. The copy constructor fills all nine fields from an
 * Incident, and getters read them back with no setters.
 */
package com.appdynamics.mobileapp.dto.v1;

import com.fenvetra.ee.controller.api.dto.Incident;
import java.io.Serializable;
import java.util.Date;

public class IncidentV1 implements Serializable {

    private static final long serialVersionUID = 1L;

    private long applicationId;
    private String description;
    private Date detectedTme;
    private Date endTime;
    private long healthRuleId;
    private long id;
    private String name;
    private Date startTime;
    private String warRoomGuid;

    public long getApplicationId() {
        return applicationId;
    }

    public String getDescription() {
        return description;
    }

    public Date getDetectedTme() {
        return detectedTme;
    }

    public Date getEndTime() {
        return endTime;
    }

    public long getHealthRuleId() {
        return healthRuleId;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Date getStartTime() {
        return startTime;
    }

    public String getWarRoomGuid() {
        return warRoomGuid;
    }

    /**
     * Leaves both ids and the health rule id at 0, and every reference, including the three dates,
     * null.
     */
    public IncidentV1() {
    }

    /**
     * Copies the matching values of the given Incident.
     */
    public IncidentV1(Incident that) {
        // A null source throws NullPointerException before any field is assigned.
        this.applicationId = that.getApplicationId();
        this.description = that.getDescription();
        // The three Date fields hold the same Date objects the source getters return, so a later
        // change to one of them shows through this copy too.
        this.detectedTme = that.getDetectedTme();
        this.endTime = that.getEndTime();
        this.healthRuleId = that.getHealthRuleId();
        this.id = that.getId();
        this.name = that.getName();
        this.startTime = that.getStartTime();
        this.warRoomGuid = that.getWarRoomGuid();
    }
}
