/*
 * Serializable read-only snapshot of an application diagnostic data record. The copy constructor
 * fills all nine fields from the source object, and getters read them back. There are no setters,
 * so values change only through construction or deserialization.
 */
package com.appdynamics.mobileapp.dto.v1;

import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import java.io.Serializable;
import java.util.Date;

public class ApplicationDiagnosticDataV1 implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean applicationComponentDiagnosticData;
    private long applicationComponentId;
    private long applicationComponentNodeId;
    private Date createdOn;
    private long detailsId;
    private boolean excluded;
    private String key;
    private Date lastUsedTimestamp;
    private String summary;

    public boolean isApplicationComponentDiagnosticData() {
        return applicationComponentDiagnosticData;
    }

    public long getApplicationComponentId() {
        return applicationComponentId;
    }

    public long getApplicationComponentNodeId() {
        return applicationComponentNodeId;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public long getDetailsId() {
        return detailsId;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public String getKey() {
        return key;
    }

    public Date getLastUsedTimestamp() {
        return lastUsedTimestamp;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Leaves both booleans false, the ids 0 and the key, summary and both dates null.
     */
    public ApplicationDiagnosticDataV1() {
    }

    /**
     * Copies the matching values of the given ApplicationDiagnosticData.
     */
    public ApplicationDiagnosticDataV1(ApplicationDiagnosticData that) {
        // A null source throws NullPointerException here, before any field is set.
        this.applicationComponentDiagnosticData = that.isApplicationComponentDiagnosticData();
        this.applicationComponentId = that.getApplicationComponentId();
        this.applicationComponentNodeId = that.getApplicationComponentNodeId();
        // The Date fields keep the same Date objects the source getters return, and no copy is
        // made here. A later change to one of those Date objects therefore shows through this
        // object too.
        this.createdOn = that.getCreatedOn();
        this.detailsId = that.getDetailsId();
        this.excluded = that.isExcluded();
        this.key = that.getKey();
        this.lastUsedTimestamp = that.getLastUsedTimestamp();
        this.summary = that.getSummary();
    }
}
