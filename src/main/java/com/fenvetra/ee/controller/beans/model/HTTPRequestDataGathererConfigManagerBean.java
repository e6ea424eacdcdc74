/*
 * Stores HTTP request data gatherer config DTOs as their entity type by binding the generic
 * application config persistor's two type parameters; all persistence behaviour comes from that
 * superclass.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.platform.apm.IApplicationService;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.HTTPRequestDataGathererConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.HTTPRequestDataGathererConfigEntity;

import javax.ejb.SessionContext;

public class HTTPRequestDataGathererConfigManagerBean extends AAppConfigObjectPersistorBean<HTTPRequestDataGathererConfig, HTTPRequestDataGathererConfigEntity> {

    /**
     * Passes every collaborator to the superclass unchanged; this bean keeps no state of its own.
     */
    public HTTPRequestDataGathererConfigManagerBean(SessionContext ctx, IApplicationManagerInternal applicationManager, IIdentityManager identityManager, AuditLogService auditLogService, IApplicationService applicationService) {
        super(ctx, applicationManager, identityManager, auditLogService, applicationService);
    }

    /**
     * Delete validation is exactly the superclass's; checks added after the super call run only
     * once the base rules have passed.
     */
    @Override
    protected void validateOnDelete(HTTPRequestDataGathererConfigEntity o) throws ServerException {
        super.validateOnDelete(o);
    }

}
