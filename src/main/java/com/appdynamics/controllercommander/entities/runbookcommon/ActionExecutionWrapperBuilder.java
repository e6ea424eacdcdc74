/*
 * Fluent builder for an ActionExecutionWrapper that starts with threshold type PERCENTAGE, value
 * 100 and fixed notes text. The add methods overwrite fields on the same instance and return the
 * builder, and build hands that instance back. addEntityDefinitions resolves a node name through
 * the controller.
 */
package com.appdynamics.controllercommander.entities.runbookcommon;

import com.appdynamics.controllercommander.implementation.ApplicationComponentManager;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.ActionExecutionWrapper;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.RunbookThresholdType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class ActionExecutionWrapperBuilder {

    private ActionExecutionWrapper wrapper;

    public ActionExecutionWrapperBuilder() {
        wrapper = new ActionExecutionWrapper();
        wrapper.setType(RunbookThresholdType.PERCENTAGE);
        wrapper.setValue(100);
        // These defaults hold until addRunbookThresholdType, addValue or addNotes replaces them.
        wrapper.setNotes("Policy-Email Test");
    }

    public ActionExecutionWrapperBuilder addAction(Action action){
        // Only the action's id is stored on the wrapper.
        wrapper.setActionId(action.getId());
        return this;
    }

    /**
     * Each call replaces the entity definitions with a one-element array, so only the last node
     * given is kept.
     */
    public ActionExecutionWrapperBuilder addEntityDefinitions(String appName, String nodeName) throws ServerException{

        ApplicationComponentManager componentManager = new ApplicationComponentManager();
        EntityDefinition entityDefinition = new EntityDefinition();
        entityDefinition.setEntityType(EntityType.APPLICATION_COMPONENT_NODE);
        entityDefinition.setEntityId(componentManager.getApplicationComponentByNodeName(appName, nodeName).getId());
        wrapper.setEntityDefinitions(new EntityDefinition[]{entityDefinition});
        return this;
    }

    public ActionExecutionWrapperBuilder addRunbookThresholdType(RunbookThresholdType type){
        wrapper.setType(type);
        return this;
    }

    public ActionExecutionWrapperBuilder addValue(int value){
        wrapper.setValue(value);
        return this;
    }

    public ActionExecutionWrapperBuilder addNotes(String notes){
        wrapper.setNotes(notes);
        return this;
    }

    /**
     * Returns the builder's own instance, not a copy.
     */
    public ActionExecutionWrapper build(){
        return wrapper;
    }
}
