/*
 * Persists POJO data gatherer configuration objects through the application-scoped
 * AAppConfigObjectPersistorBean base, which receives all five collaborators from the constructor.
 * The delete validation override only calls the base version, so delete checks are exactly those
 * of the base class.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.platform.apm.IApplicationService;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJODataGathererConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.POJODataGathererConfigEntity;

import javax.ejb.SessionContext;

public class POJODataGathererConfigManagerBean
        extends AAppConfigObjectPersistorBean<POJODataGathererConfig, POJODataGathererConfigEntity> {
    public POJODataGathererConfigManagerBean(SessionContext context, IApplicationManagerInternal applicationManager, IIdentityManager identityManager, AuditLogService auditLogService, IApplicationService applicationService) {
        super(context, applicationManager, identityManager, auditLogService, applicationService);
    }

    @Override
    protected void validateOnDelete(POJODataGathererConfigEntity entity) throws ServerException {
        super.validateOnDelete(entity);
    }
}
