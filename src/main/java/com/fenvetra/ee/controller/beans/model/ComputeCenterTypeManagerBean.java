/*
 * Gives compute center types the generic config-object persistence of its base class and adds no
 * behavior of its own. It carries no container annotations, and ComputeCenterManagerBean builds it
 * by hand with the dependencies the base class needs.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.platform.RequestContextOptionalProvider;
import com.fenvetra.ee.controller.api.dto.ComputeCenterType;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.ComputeCenterTypeEntity;

import javax.ejb.SessionContext;

public class ComputeCenterTypeManagerBean
    extends AConfigObjectPersistorBean<ComputeCenterType, ComputeCenterTypeEntity>
{
    /**
     * Passes every argument unchanged to the base constructor, so the caller must provide the full
     * set of dependencies.
     */
    @Deprecated
    public ComputeCenterTypeManagerBean(SessionContext context,
                                        IPermissionsManagerInternal pmb,
                                        IIdentityManager identityManager,
                                        RequestContextOptionalProvider requestContextOptionalProvider,
                                        AuditLogService auditLogService)
    {
        super(context, pmb,identityManager, requestContextOptionalProvider,auditLogService );
    }

}
