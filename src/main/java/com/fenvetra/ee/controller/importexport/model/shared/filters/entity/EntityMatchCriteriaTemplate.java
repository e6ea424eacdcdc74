/*
 * Abstract base for entity match criteria read and written as polymorphic JSON, holding the entity
 * type, a summary flag and agent types shared by every subtype.
 */
package com.fenvetra.ee.controller.importexport.model.shared.filters.entity;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.List;

/**
 * Jackson writes a matchCriteriaType property naming the subtype and reads it back to pick the
 * class: {"matchCriteriaType":"SpecificEntities"} becomes
 * SpecificEntityNamesMatchCriteriaTemplate, and an unlisted name fails as a JsonMappingException.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "matchCriteriaType")
@JsonSubTypes({
        @JsonSubTypes.Type(value = AllMatchCriteriaTemplate.class,
                name = "AllEntities"),

        @JsonSubTypes.Type(value = RelatedEntityMatchCriteriaTemplate.class,
                name = "RelatedEntities"),

        @JsonSubTypes.Type(value = SpecificEntityNamesMatchCriteriaTemplate.class,
                name = "SpecificEntities"),

        @JsonSubTypes.Type(value = StringMatchNameMatchCriteriaTemplate.class,
                name = "CustomEntities"),

        @JsonSubTypes.Type(value = JMXMatchCriteriaTemplate.class,
                name = "JMXEntities")
})
public abstract class EntityMatchCriteriaTemplate {

    private EntityType entityType;
    // With the isSummary getter and setSummary setter, Jackson names this property summary, not
    // isSummary.
    private boolean isSummary;
    // Stays null when the JSON omits it; there is no empty-list default.
    private List<AgentType> agentTypes;

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public boolean isSummary() {
        return isSummary;
    }

    public void setSummary(boolean isSummary) {
        this.isSummary = isSummary;
    }

    public List<AgentType> getAgentTypes() {
        return agentTypes;
    }

    public void setAgentTypes(List<AgentType> agentTypes) {
        this.agentTypes = agentTypes;
    }
}
