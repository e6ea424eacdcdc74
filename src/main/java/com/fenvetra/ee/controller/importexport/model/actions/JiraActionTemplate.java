/*
 * Carries a Jira action through import and export by the name of its HTTP request action plan
 * rather than by the plan entity. Export reads that name and the custom-properties JSON from the
 * entity. Import searches the HTTP request action plans returned by the import context's alert
 * action plan manager for that name and links a freshly built plan entity. When no plan matches,
 * it logs a warning, records an error in the import result and returns null instead of an entity.
 */
package com.fenvetra.ee.controller.importexport.model.actions;

import com.fenvetra.ee.controller.api.dto.HttpRequestActionPlan;
import com.fenvetra.ee.controller.api.dto.JiraActionType;
import com.fenvetra.ee.controller.entity.HttpRequestActionPlanEntity;
import com.fenvetra.ee.controller.entity.JiraActionEntity;

import java.util.logging.Level;

public class JiraActionTemplate extends ActionTemplate<JiraActionEntity> {

    /**
     * On import this name is the receiver of String.equals against each plan name, so it must be
     * non-null and the match is exact and case-sensitive: a stored "Ticket Plan" does not match a
     * plan named "ticket plan".
     */
    private String jiraRequestActionPlanName;
    private JiraActionType jiraActionType;
    /**
     * Copied to the entity on import only when the named plan is found.
     */
    private String customPropertiesJson;	//contains a name-value map of (custom property name, value)

    public String getJiraRequestActionPlanName() {
        return jiraRequestActionPlanName;
    }

    public void setJiraRequestActionPlanName(String jiraRequestActionPlanName) {
        this.jiraRequestActionPlanName = jiraRequestActionPlanName;
    }

    public JiraActionType getJiraActionType() {
        return jiraActionType;
    }

    public void setJiraActionType(JiraActionType jiraActionType) {
        this.jiraActionType = jiraActionType;
    }

    public String getCustomPropertiesJson() {
        return customPropertiesJson;
    }

    public void setCustomPropertiesJson(String customPropertiesJson) {
        this.customPropertiesJson = customPropertiesJson;
    }

    @Override
    public void fromEntity(JiraActionEntity entity) throws Exception {

        super.fromEntity(entity);

        // The entity's plan must be non-null here, since its name is read without a check.
        this.setJiraRequestActionPlanName(entity.getPlan().getName());
        this.setCustomPropertiesJson(entity.getCustomPropertiesJson());
    }

    @Override
    public JiraActionEntity toEntity(ActionImportContext context) throws Exception {
        JiraActionEntity actionEntity = super.toEntity(context);

        // An empty array from the manager means nothing can match, so the action ends up null.
        HttpRequestActionPlan[] actionPlans = context.getAlertActionPlanManager().getHttpRequestActionPlans();
        boolean foundActionPlan = false;
        for(HttpRequestActionPlan actionPlan : actionPlans) {
            // The first match wins: with plans "A", "B", "B" and a stored name "B", the loop stops
            // at the second plan and never looks at the third.
            if(this.getJiraRequestActionPlanName().equals(actionPlan.getName())) {
                // A new plan entity is built from the matched DTO with the context's entity
                // manager on each import.
                HttpRequestActionPlanEntity planEntity = new HttpRequestActionPlanEntity();
                planEntity.fromDTO(actionPlan, context.getEntityManager());

                actionEntity.setPlan(planEntity);
                foundActionPlan = true;
                break;
            }
        }
        if(foundActionPlan) {
            actionEntity.setCustomPropertiesJson(this.getCustomPropertiesJson());
        } else {
            String msg = "Failed to Import the action with the name: " + actionEntity.getName() + ". " +
                    "Since no Http Request Action Plan found with name:" + this.getJiraRequestActionPlanName();

            context.getLogger().log(Level.WARNING, msg);
            context.getImportResult().appendError(msg);
            // Null tells the caller the action was skipped; the message has already gone to both
            // the logger and the import result's errors, so the caller must check for null rather
            // than report it again.
            actionEntity = null;
        }
        return actionEntity;

    }

    @Override
    protected Class<JiraActionEntity> getEntityClass() {
        return JiraActionEntity.class;
    }
}
