/*
 * Guice provider that gives each injection of AuditInfo a fresh instance sharing the injected
 * audit log service, because an AuditInfo carries mutable per-entry fields.
 */
package com.appdynamics.audit.impl;

import com.appdynamics.audit.api.AuditLogService;
import com.google.inject.Inject;
import com.google.inject.Provider;

public class AuditInfoProvider implements Provider<AuditInfo> {

    private AuditLogService auditLogService;

    @Inject
    public AuditInfoProvider(AuditLogService auditLogService) {
        this.auditLogService = auditLogService;
    }

    @Override
    public AuditInfo get() {
        return new AuditInfo(auditLogService);
    }
}
