/*
 * Persists SQL data gatherer configurations through the shared application-config persistor base,
 * which receives all of its collaborators.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.platform.apm.IApplicationService;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SQLDataGathererConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.SQLDataGathererConfigEntity;

import javax.ejb.SessionContext;

public class SQLDataGathererConfigManagerBean
    extends AAppConfigObjectPersistorBean<SQLDataGathererConfig, SQLDataGathererConfigEntity> {

    /**
     * Keeps no state of its own; every collaborator is passed unchanged to the base constructor.
     */
    public SQLDataGathererConfigManagerBean(SessionContext context,
                                            IApplicationManagerInternal applicationManager,
                                            IIdentityManager identityManager,
                                            AuditLogService auditLogService,
                                            IApplicationService applicationService) {
        super(context, applicationManager, identityManager, auditLogService, applicationService);
    }

    /**
     * Adds no checks of its own, so deletion is validated only by the base class rules.
     */
    @Override
    protected void validateOnDelete(SQLDataGathererConfigEntity entity) throws ServerException {
        super.validateOnDelete(entity);
    }
}
