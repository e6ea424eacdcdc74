/*
 * Ties the generic config-object persistor to the ImageType DTO and ImageTypeEntity pair and adds
 * no behavior of its own. Its one constructor hands the session context, permissions manager,
 * identity manager, request-context provider and audit log service unchanged to the superclass.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.platform.RequestContextOptionalProvider;
import com.fenvetra.ee.controller.api.dto.ImageType;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.ImageTypeEntity;

import javax.ejb.SessionContext;

public class ImageTypeManagerBean extends AConfigObjectPersistorBean<ImageType, ImageTypeEntity> {

    /***********************************/
    /*		  CONSTRUCTOR(S)		   */
    /***********************************/
 
   
    @Deprecated
    public ImageTypeManagerBean(SessionContext sessionCtx,
            IPermissionsManagerInternal pmb,
            IIdentityManager identityManager,
            RequestContextOptionalProvider requestContextOptionalProvider,
            AuditLogService auditLogService) {
        // Forwards all five collaborators in the order the superclass constructor takes them; this
        // class declares no fields, so nothing is kept here.
        super(sessionCtx, pmb, identityManager, requestContextOptionalProvider, auditLogService);
    }

}
