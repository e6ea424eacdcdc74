package com.fenvetra.ee.controller.importexport.model.policies;

import com.fenvetra.ee.controller.api.dto.RunbookThresholdType;
import com.fenvetra.ee.controller.importexport.model.shared.EntityUniqueIdentifierTemplate;

import java.util.List;

/**
 * Export form of an action linked to a policy. The action is named by its tag and the entities it
 * is limited to by unique identifiers, so the template carries no ids. The remaining properties
 * are copied to and from the action wrapper by name.
 */
public class ActionWrapperTemplate {

    private String actionTag;
    private RunbookThresholdType type;
    private String notes;
    private int value;
    private List<EntityUniqueIdentifierTemplate> entityIdentifierTemplates;

    public String getActionTag() {
        return actionTag;
    }

    public void setActionTag(String actionTag) {
        this.actionTag = actionTag;
    }

    public RunbookThresholdType getType() {
        return type;
    }

    public void setType(RunbookThresholdType type) {
        this.type = type;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public List<EntityUniqueIdentifierTemplate> getEntityIdentifierTemplates() {
        return entityIdentifierTemplates;
    }

    public void setEntityIdentifierTemplates(List<EntityUniqueIdentifierTemplate> entityIdentifierTemplates) {
        this.entityIdentifierTemplates = entityIdentifierTemplates;
    }
}
