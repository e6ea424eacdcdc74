/*
 * Builder-style holder that gathers the fields of one audit entry through chained setters and then
 * hands them to the audit log service in a single audit() call. Each setter returns the same
 * instance, so a caller can write new AuditInfo().setEntityType(...).setAuditAction(...).audit().
 * The audit action is the one required field; an unset timestamp defaults to the current clock
 * time, and whether a session was supplied decides which service overload runs.
 */
package com.appdynamics.audit.impl;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.controller.audit.model.AuditSessionInfo;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.common.base.Preconditions;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AuditAction;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.beans.PropertyChangeEvent;
import java.util.Collection;

import javax.inject.Inject;

public class AuditInfo {

    private AuditLogService auditLogService;

    private EntityType entityType;
    private Long entityId;
    private String entityName;
    private Collection<PropertyChangeEvent> propertyChangeEvents;
    private String auditAction;
    private Long timestamp;
    private AuditSessionInfo auditSessionInfo;
    private String message;

    @Inject
    public AuditInfo(AuditLogService auditLogService) {
        this.auditLogService = auditLogService;
    }

    /**
     * Takes the service from the globally held injector, for callers that do not use injection;
     * that injector must already be set up.
     */
    public AuditInfo() {
        this.auditLogService = GuiceEJBInjectorHolder.getInjector().getInstance(AuditLogService.class);
    }

    public void audit() {
        Preconditions.checkNotNull(auditAction, "Audit Action must be populated.");

        // The timestamp is filled here only once and kept in the field, so calling audit() twice
        // on the same instance reuses the first value.
        if (timestamp == null) {
            timestamp = ClockUtils.getCurrentTime();
        }
        // Without a session the service builds one from the current request context; with one, the
        // given session is used as is.
        if (auditSessionInfo == null) {
            auditLogService.audit(entityType, entityId, entityName, propertyChangeEvents, auditAction, timestamp, message);
        } else {
            auditLogService.audit(entityType, entityId, entityName, propertyChangeEvents, auditAction, auditSessionInfo, timestamp, message);
        }

    }

    public AuditInfo setEntityType(EntityType entityType) {
        this.entityType = entityType;
        return this;
    }

    public AuditInfo setEntityId(Long entityId) {
        this.entityId = entityId;
        return this;
    }

    public AuditInfo setEntityName(String entityName) {
        this.entityName = entityName;
        return this;
    }

    public AuditInfo setPropertyChangeEvents(Collection<PropertyChangeEvent> propertyChangeEvents) {
        this.propertyChangeEvents = propertyChangeEvents;
        return this;
    }

    public AuditInfo setAuditAction(String auditAction) {
        this.auditAction = auditAction;
        return this;
    }

    public AuditInfo setAuditAction(AuditAction auditAction) {
        // Stores the enum constant's name, so passing an AuditAction or its name as a string
        // produces the same entry.
        this.auditAction = auditAction.name();
        return this;
    }

    public AuditInfo setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public AuditInfo setAuditSessionInfo(AuditSessionInfo auditSessionInfo) {
        this.auditSessionInfo = auditSessionInfo;
        return this;
    }

    public AuditInfo setMessage(String message) {
        this.message = message;
        return this;
    }
}
