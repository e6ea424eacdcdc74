/*
 * Carries what action templates need while rebuilding action entities. It extends the base import
 * context (entity manager, target application and result) with a logger, the alert action plan
 * manager used to resolve plans by name, and the workflow manager.
 */
package com.fenvetra.ee.controller.importexport.model.actions;

import com.fenvetra.ee.controller.api.services.action.IAlertActionPlanManager;
import com.fenvetra.ee.controller.beans.manage.IWorkflowManagerInternal;
import com.fenvetra.ee.controller.importexport.model.shared.importcontext.AppConfigImportContext;

import java.util.logging.Logger;

import javax.persistence.EntityManager;

public class ActionImportContext extends AppConfigImportContext {

    private Logger logger;

    private IAlertActionPlanManager alertActionPlanManager;

    private IWorkflowManagerInternal workflowManager;

    public ActionImportContext(Logger logger,
                               EntityManager entityManager,
                               IAlertActionPlanManager alertActionPlanManager,
                               IWorkflowManagerInternal workflowManager,
                               long targetApplicationId,
                               ActionsImportResult importResult) {
        // The base context receives the entity manager, the result and the target application ID.
        // Templates read them back through getEntityManager, getImportResult and
        // getTargetApplication.
        super(entityManager, importResult, targetApplicationId);
        this.logger = logger;
        this.alertActionPlanManager = alertActionPlanManager;
        this.workflowManager = workflowManager;
    }

    public Logger getLogger() {
        return logger;
    }

    public IAlertActionPlanManager getAlertActionPlanManager() {
        return alertActionPlanManager;
    }

    public IWorkflowManagerInternal getWorkflowManager() {
        return workflowManager;
    }
}
