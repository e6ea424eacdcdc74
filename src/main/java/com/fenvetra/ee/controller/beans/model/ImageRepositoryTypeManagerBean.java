/*
 * Persistor for ImageRepositoryType objects that adds nothing to AConfigObjectPersistorBean. It
 * carries no EJB annotation and is built by hand with a caller's collaborators, as
 * ImageRepositoryManagerBean does.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.platform.RequestContextOptionalProvider;
import com.fenvetra.ee.controller.api.dto.ImageRepositoryType;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.ImageRepositoryTypeEntity;

import javax.ejb.SessionContext;

public class ImageRepositoryTypeManagerBean extends AConfigObjectPersistorBean<ImageRepositoryType, ImageRepositoryTypeEntity>
{
  /**
   * Deprecated, yet it is the class's only constructor. It passes all five collaborators straight
   * to the superclass.
   */
  @Deprecated
  public ImageRepositoryTypeManagerBean(SessionContext context, IPermissionsManagerInternal permissionManager, IIdentityManager identityManager, RequestContextOptionalProvider requestContextOptionalProvider, AuditLogService auditLogService)
  {
    super(context, permissionManager, identityManager, requestContextOptionalProvider, auditLogService);
  }
}
