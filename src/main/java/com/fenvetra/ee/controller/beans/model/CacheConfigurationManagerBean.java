/*
 * Persists cache configurations for application components with no logic of its own. The
 * constructor passes the session context, component manager, identity manager and audit log
 * service to the generic component-config persistor base.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.audit.api.AuditLogService;
import com.fenvetra.ee.controller.api.dto.memory.CacheConfiguration;
import com.fenvetra.ee.controller.entity.CacheConfigurationEntity;

import javax.ejb.SessionContext;

public class CacheConfigurationManagerBean extends AAppComponentConfigObjectPersistorBean<CacheConfiguration, CacheConfigurationEntity> {

    public CacheConfigurationManagerBean(SessionContext ctx,
            IApplicationComponentManagerInternal componentManager,
            IIdentityManager identityManager, AuditLogService auditLogService) {
        super(ctx, componentManager, identityManager, auditLogService);
    }
    
}
