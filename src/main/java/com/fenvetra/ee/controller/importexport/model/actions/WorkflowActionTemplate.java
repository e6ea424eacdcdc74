/*
 * Carries a workflow action through import and export by its workflow's name. Export reads the
 * name from the entity's workflow. Import lists the workflows of the import context's target
 * application, links the action to a new entity built from the one whose name matches and assigns
 * that application to the action. When none matches, it logs a warning, records an error and
 * returns null.
 */
package com.fenvetra.ee.controller.importexport.model.actions;

import com.fenvetra.ee.controller.api.dto.Workflow;
import com.fenvetra.ee.controller.entity.WorkflowActionEntity;
import com.fenvetra.ee.controller.entity.WorkflowEntity;

import java.util.logging.Level;

public class WorkflowActionTemplate extends ActionTemplate<WorkflowActionEntity> {


    private String workflowName;

    public String getWorkflowName() {
        return workflowName;
    }

    public void setWorkflowName(String workflowName) {
        this.workflowName = workflowName;
    }

    @Override
    protected Class<WorkflowActionEntity> getEntityClass() {
        return WorkflowActionEntity.class;
    }

    @Override
    public void fromEntity(WorkflowActionEntity entity) throws Exception {
        super.fromEntity(entity);
        // The entity's workflow must be non-null, since its name is read without a check.
        this.setWorkflowName(entity.getWorkflow().getName());
    }

    @Override
    public WorkflowActionEntity toEntity(ActionImportContext context) throws Exception {

        WorkflowActionEntity actionEntity = super.toEntity(context);
        // Only the target application's workflows are searched, so a workflow with the same name
        // in another application never matches.
        Workflow[] workflows = context.getWorkflowManager().getAllWorkflowsForApplication(context.getTargetApplication().getId());
        boolean workflowFound = false;
        for(Workflow workflow : workflows) {
            // Exact, case-sensitive comparison with the stored name as receiver, so the name must
            // be non-null; the first matching workflow wins.
            if(this.getWorkflowName().equals(workflow.getName())) {
                WorkflowEntity workflowEntity = new WorkflowEntity();
                workflowEntity.fromDTO(workflow, context.getEntityManager());
                actionEntity.setWorkflow(workflowEntity);
                // The application is assigned only on a match.
                actionEntity.setApplication(context.getTargetApplication());
                workflowFound = true;
                break;
            }

        }
        if(!workflowFound) {
            String msg = "Failed to Import the action with the name: " + actionEntity.getName() + ". " +
                    "Since no Workflow found with the name: " + this.getWorkflowName();

            context.getLogger().log(Level.WARNING, msg);
            context.getImportResult().appendError(msg);
            // Null tells the caller the action was skipped; the error is already recorded in the
            // import result.
            actionEntity = null;
        }
        return actionEntity;
    }
}
