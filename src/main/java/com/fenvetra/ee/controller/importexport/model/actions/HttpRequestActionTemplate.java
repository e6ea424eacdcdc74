/*
 * Moves an HTTP request action between its entity form and an exportable template that refers to
 * its action plan by name. Export keeps only the plan's name. Import looks that name up among the
 * HTTP request action plans the alert action plan manager returns, builds a fresh plan entity from
 * the first exact match through the entity manager, and attaches it. With no match, the failure is
 * logged and recorded as an error in the import result, and null is returned instead of an entity.
 */
package com.fenvetra.ee.controller.importexport.model.actions;

import com.fenvetra.ee.controller.api.dto.HttpRequestActionPlan;
import com.fenvetra.ee.controller.entity.HttpRequestActionEntity;
import com.fenvetra.ee.controller.entity.HttpRequestActionPlanEntity;

import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;

public class HttpRequestActionTemplate extends ActionTemplate<HttpRequestActionEntity> {

    private String httpRequestActionPlanName;
    /**
     * A TreeMap keeps the custom properties in key order.
     */
    private SortedMap<String, String> customProperties = new TreeMap<String, String>();

    public HttpRequestActionTemplate() {
    }

    public String getHttpRequestActionPlanName() {
        return httpRequestActionPlanName;
    }

    public void setHttpRequestActionPlanName(String httpRequestActionPlanName) {
        this.httpRequestActionPlanName = httpRequestActionPlanName;
    }

    public SortedMap<String, String> getCustomProperties() {
        return customProperties;
    }

    public void setCustomProperties(SortedMap<String, String> customProperties) {
        this.customProperties = customProperties;
    }

    @Override
    protected Class<HttpRequestActionEntity> getEntityClass() {
        return HttpRequestActionEntity.class;
    }

    /**
     * The entity's plan must not be null, since its name is read directly.
     */
    @Override
    public void fromEntity(HttpRequestActionEntity entity) throws Exception {
        super.fromEntity(entity);
        setHttpRequestActionPlanName(entity.getPlan().getName());
    }

    @Override
    public HttpRequestActionEntity toEntity(ActionImportContext context) throws Exception {
        HttpRequestActionEntity actionEntity = super.toEntity(context);
        HttpRequestActionPlan[] actionPlans = context.getAlertActionPlanManager().getHttpRequestActionPlans();
        // The comparison is exact and case-sensitive, and the first matching plan wins. A null
        // plan name in the template throws a NullPointerException.
        for (HttpRequestActionPlan actionPlan : actionPlans) {
            if (getHttpRequestActionPlanName().equals(actionPlan.getName())) {
                HttpRequestActionPlanEntity planEntity = new HttpRequestActionPlanEntity();
                planEntity.fromDTO(actionPlan, context.getEntityManager());
                actionEntity.setPlan(planEntity);
                return actionEntity;
            }
        }
        // Reached only when no plan matched; the partly built entity is dropped.
        String msg = "Failed to Import the action with the name: " + actionEntity.getName() + ". Since no Http Request Action Plan found with name:" + getHttpRequestActionPlanName();
        context.getLogger().log(Level.WARNING, msg);
        context.getImportResult().appendError(msg);
        return null;
    }
}
