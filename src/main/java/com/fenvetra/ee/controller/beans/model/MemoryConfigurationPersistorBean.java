/*
 * Binds the generic application component config persistor to MemoryConfiguration and its entity
 * without adding behaviour. Its only constructor hands the session context, component manager,
 * identity manager and audit service straight to the parent.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.audit.api.AuditLogService;
import com.fenvetra.ee.controller.api.dto.memory.MemoryConfiguration;
import com.fenvetra.ee.controller.entity.MemoryConfigurationEntity;

import javax.ejb.SessionContext;

public class MemoryConfigurationPersistorBean extends AAppComponentConfigObjectPersistorBean<MemoryConfiguration, MemoryConfigurationEntity>{

    public MemoryConfigurationPersistorBean(SessionContext context, IApplicationComponentManagerInternal compMgr,
                                            IIdentityManager identityManager, AuditLogService auditLogService) {
        super(context, compMgr, identityManager, auditLogService);
    }
}
