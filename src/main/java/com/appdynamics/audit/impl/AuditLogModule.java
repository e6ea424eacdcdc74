/*
 * Guice wiring for the audit subsystem: the log service is bound as a singleton, AuditInfo is
 * built per injection through its provider, and the controller bean integration maps to the
 * metadata-cache implementation.
 */
package com.appdynamics.audit.impl;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.controller.audit.AuditControllerBeanIntegration;
import com.appdynamics.controller.audit.AuditManager;
import com.appdynamics.platform.ControllerDataSource;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;

import java.util.function.Supplier;

import javax.sql.DataSource;

public class AuditLogModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(AuditLogService.class).to(AuditLogServiceImpl.class).in(Scopes.SINGLETON);
        bind(AuditInfo.class).toProvider(AuditInfoProvider.class);
        bind(AuditControllerBeanIntegration.class).to(AuditControllerBeanIntegrationImpl.class);
    }

    /**
     * The data source is the binding qualified with ControllerDataSource; each AuditManager the
     * supplier builds wraps that same data source.
     */
    @Provides
    public Supplier<AuditManager> provideAuditManagerSupplier(@ControllerDataSource DataSource dataSource) {
        // Supplier that doesn't memoize, so every call gets a new instance of AuditManager
        return () -> new AuditManager(dataSource);
    }
}
