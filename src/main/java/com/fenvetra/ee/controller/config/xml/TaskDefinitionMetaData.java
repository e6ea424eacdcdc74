/*
 * Holds the input and output property definitions of a task together with its TaskMetaData, as a
 * plain bean with getters and setters. The setters store the given arrays by reference, so later
 * changes to an array passed in show through the getters.
 */
package com.fenvetra.ee.controller.config.xml;

import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.task.TaskMetaData;

public class TaskDefinitionMetaData {
    private PropertyDefinition[] inputPropertyDefinitions;
    private PropertyDefinition[] outputPropertyDefinitions;
    private TaskMetaData metaData;

    public PropertyDefinition[] getInputPropertyDefinitions() {
        return inputPropertyDefinitions;
    }

    public void setInputPropertyDefinitions(PropertyDefinition[] inputPropertyDefinitions) {
        this.inputPropertyDefinitions = inputPropertyDefinitions;
    }

    public PropertyDefinition[] getOutputPropertyDefinitions() {
        return outputPropertyDefinitions;
    }

    public void setOutputPropertyDefinitions(PropertyDefinition[] outputPropertyDefinitions) {
        this.outputPropertyDefinitions = outputPropertyDefinitions;
    }

    public TaskMetaData getMetaData() {
        return metaData;
    }

    public void setMetaData(TaskMetaData metaData) {
        this.metaData = metaData;
    }
}
