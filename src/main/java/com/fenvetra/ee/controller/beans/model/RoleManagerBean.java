/*
 * Role persistence bean whose behaviour is entirely inherited from AConfigObjectPersistorBean over
 * Role and RoleEntity. Its one constructor, marked deprecated, passes the session context,
 * permissions manager, identity manager, request context provider and audit log service straight
 * to the base class.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.platform.RequestContextOptionalProvider;
import com.fenvetra.ee.controller.api.dto.Role;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.RoleEntity;

import javax.ejb.SessionContext;

public class RoleManagerBean
    extends AConfigObjectPersistorBean<Role, RoleEntity>
{
    @Deprecated
    public RoleManagerBean(SessionContext sc,IPermissionsManagerInternal pmb, IIdentityManager identityManager, RequestContextOptionalProvider requestContextOptionalProvider, AuditLogService auditLogService)
    {
        super(sc,pmb,identityManager,requestContextOptionalProvider,auditLogService);
    }
}
