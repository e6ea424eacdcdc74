/*
 * Fluent builder for one AbstractMetricDefinition. The constructor creates the definition with
 * type LOGICAL_METRIC, each add method sets one field on that same instance and returns the
 * builder, and build hands the instance back. addScope is the only step that calls the controller;
 * it turns an entity type and names into an EntityDefinition holding the resolved id.
 */
package com.appdynamics.controllercommander.entities.runbookcommon;

import com.appdynamics.controllercommander.implementation.ApplicationComponentManager;
import com.appdynamics.controllercommander.implementation.ApplicationManager;
import com.appdynamics.controllercommander.implementation.BusinessTransactionManager;
import com.fenvetra.ee.controller.api.constants.AbstractMetricDefinitionType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.policies.AbstractMetricDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class AbstractMetricDefinitionBuilder {

    private AbstractMetricDefinition abstractMetricDefinition;

    public AbstractMetricDefinitionBuilder() {
        abstractMetricDefinition = new AbstractMetricDefinition();
        // This type stays in place until addType replaces it.
        abstractMetricDefinition.setType(AbstractMetricDefinitionType.LOGICAL_METRIC);
    }

    public AbstractMetricDefinitionBuilder addLogicalMetricName(String logicalMetricName){
        abstractMetricDefinition.setLogicalMetricName(logicalMetricName);
        return this;
    }

    public AbstractMetricDefinitionBuilder addType(AbstractMetricDefinitionType type){
        abstractMetricDefinition.setType(type);
        return this;
    }

    public AbstractMetricDefinitionBuilder addMetricId(long metricId){
        abstractMetricDefinition.setMetricId(metricId);
        return this;
    }

    /**
     * APPLICATION resolves appName alone, while the other types look up entityName within appName.
     * componentName is never read. Each call creates a new manager. Any other type throws before
     * setScope runs, which leaves an earlier scope in place.
     */
    public AbstractMetricDefinitionBuilder addScope(EntityType type, String appName, String entityName, String componentName) throws ServerException{

        EntityDefinition entityDefinition = new EntityDefinition();
        entityDefinition.setEntityType(type);

        switch (type){
            case APPLICATION:
                ApplicationManager appManager = new ApplicationManager();
                entityDefinition.setEntityId(appManager.getApplicationId(appName));
                break;
            case APPLICATION_COMPONENT:
                ApplicationComponentManager compManager = new ApplicationComponentManager();
                entityDefinition.setEntityId(compManager.getApplicationComponentByTierName(appName, entityName).getId());
                break;
            case APPLICATION_COMPONENT_NODE:
                compManager = new ApplicationComponentManager();
                entityDefinition.setEntityId(compManager.getApplicationComponentByNodeName(appName, entityName).getId());
                break;
            case BUSINESS_TRANSACTION:
                BusinessTransactionManager btManager = new BusinessTransactionManager();
                entityDefinition.setEntityId(btManager.getBusinessTransactionIdByName(appName, entityName));
                break;
            default:
                throw new IllegalArgumentException("Invalid Entity Type : " + type);
        }

        abstractMetricDefinition.setScope(entityDefinition);
        return this;
    }

    /**
     * Returns the builder's own instance rather than a copy, so add calls made after build still
     * change the returned object.
     */
    public AbstractMetricDefinition build(){
        return abstractMetricDefinition;
    }
}
