/*
 * Carries one audit record to the UI: its operations, creation time, creator id and version, all
 * final and set by the constructor. createdByResolvedName is the only mutable field; it starts
 * null and is set through the setter that @Data generates.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.audit;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.Data;

@UiCodeGen
@TSCodeGen(exclude = true)
@Data
public class AnalyticsAuditRecord {

    private final List<AnalyticsAuditOperation> auditOperations;
    private final Long creationTime;
    private final Long createdBy;
    private String createdByResolvedName;
    private final Long version;

    /**
     * Names the constructor parameters so that Jackson and other readers of this annotation can
     * bind properties to them; createdByResolvedName is not one of them.
     */
    @ConstructorProperties({"auditOperations", "creationTime", "createdBy", "version"})
    public AnalyticsAuditRecord(List<AnalyticsAuditOperation> auditOperations, Long creationTime, Long createdBy, Long version) {
        this.auditOperations = auditOperations;
        this.creationTime = creationTime;
        this.createdBy = createdBy;
        this.version = version;
    }
}
