/*
 * Resolves an application's display name for audit records by looking its id up in the injected
 * metadata cache; one shared instance serves the whole injector.
 */
package com.appdynamics.audit.impl;

import com.appdynamics.controller.audit.AuditControllerBeanIntegration;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class AuditControllerBeanIntegrationImpl implements AuditControllerBeanIntegration {

    private final IMetadataCache metadataCache;

    @Inject
    AuditControllerBeanIntegrationImpl(IMetadataCache metadataCache) {
        this.metadataCache = metadataCache;
    }

    @Override
    public String getAppName(long applicationId) {
        // Returns null when the cache holds no application for the id, so callers must accept a
        // missing name rather than an exception.
        ApplicationProto.Application application = metadataCache.getApplicationById(applicationId);
        return application != null ? application.getName() : null;
    }
}
