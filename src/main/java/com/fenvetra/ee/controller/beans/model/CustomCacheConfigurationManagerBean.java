/*
 * Persists CustomCacheConfiguration objects as CustomCacheConfigurationEntity records. All
 * behaviour is inherited from AAppComponentConfigObjectPersistorBean, and this class only binds
 * the two types.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.audit.api.AuditLogService;
import com.fenvetra.ee.controller.api.dto.memory.CustomCacheConfiguration;
import com.fenvetra.ee.controller.entity.CustomCacheConfigurationEntity;

import javax.ejb.SessionContext;

public class CustomCacheConfigurationManagerBean 
extends AAppComponentConfigObjectPersistorBean<CustomCacheConfiguration, CustomCacheConfigurationEntity>{
    /**
     * Passes the session context, component manager, identity manager and audit service straight
     * to the base class.
     */
    public CustomCacheConfigurationManagerBean(
            SessionContext sessionContext,
            IApplicationComponentManagerInternal applicationComponentManagerInternal, 
            IIdentityManager defaultIIdentityManager, AuditLogService auditLogService)
    {
            super(sessionContext, applicationComponentManagerInternal, defaultIIdentityManager, auditLogService);
    }   
}
