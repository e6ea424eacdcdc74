/*
 * Holds one custom detection rule as a persistent object: its naming, the entity and agent type it
 * is attached to, the rule object and two flags. getBusinessTransactionName falls back to the rule
 * name when no separate name is set. toDTO builds a field-by-field copy that keeps the id and
 * version, so the copy stands for the same record.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

/**
 * A custom transaction detection rule of an entity and agent type.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class CustomMatchPointDefinition extends APersistentObject {
    private static final long serialVersionUID = 1L;

    private String name;
    private String entryPointTypeString;
    private EntityDefinition attachedEntity;
    private AgentType agentType;
    /**
     * matchRuleString holds a separate string form of a rule, and nothing in this class keeps the
     * two in step, so setting one leaves the other as it was.
     */
    private IMatchPointRule matchPointRule;
    private String businessTransactionName;
    private boolean background;
    /**
     * This starts true, so a new definition counts as enabled until setEnabled(false) is called,
     * while background starts false.
     */
    private boolean enabled = true;
    private String matchRuleString;

    public CustomMatchPointDefinition() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEntryPointTypeString() {
        return entryPointTypeString;
    }

    public void setEntryPointTypeString(String entryPointTypeString) {
        this.entryPointTypeString = entryPointTypeString;
    }

    public EntityDefinition getAttachedEntity() {
        return attachedEntity;
    }

    public void setAttachedEntity(EntityDefinition attachedEntity) {
        this.attachedEntity = attachedEntity;
    }

    public AgentType getAgentType() {
        return agentType;
    }

    public void setAgentType(AgentType agentType) {
        this.agentType = agentType;
    }

    public IMatchPointRule getMatchPointRule() {
        return matchPointRule;
    }

    public void setMatchPointRule(IMatchPointRule matchPointRule) {
        this.matchPointRule = matchPointRule;
    }

    /**
     * @return the name of the business transactions the rule detects; the rule's name when none is
     * set apart (as for the default rules)
     */
    public String getBusinessTransactionName() {
        // Only null triggers the fallback. With name "Checkout" and no business transaction name
        // set, this returns "Checkout"; once the name is set to "Cart", it returns "Cart" whatever
        // the rule's name is.
        return businessTransactionName != null ? businessTransactionName : name;
    }

    public void setBusinessTransactionName(String businessTransactionName) {
        this.businessTransactionName = businessTransactionName;
    }

    public boolean isBackground() {
        return background;
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getMatchRuleString() {
        return matchRuleString;
    }

    public void setMatchRuleString(String matchRuleString) {
        this.matchRuleString = matchRuleString;
    }

    /**
     * The id of the definition.
     */
    @JsonIgnore
    public long getDefinitionId() {
        // @JsonIgnore keeps this alias out of Jackson's output; it always returns the same value
        // as getId().
        return getId();
    }

    /**
     * A copy of this definition holding the same rule.
     */
    public CustomMatchPointDefinition toDTO() {
        CustomMatchPointDefinition dto = new CustomMatchPointDefinition();
        // The id and version are copied along with the fields, so the copy refers to the same
        // stored record rather than to a new one.
        dto.setId(getId());
        dto.setVersion(getVersion());
        dto.setName(name);
        dto.setEntryPointTypeString(entryPointTypeString);
        // The entity, agent type and rule are assigned by reference, so the copy and this object
        // share those objects, and a change to the rule through one shows in the other.
        dto.setAttachedEntity(attachedEntity);
        dto.setAgentType(agentType);
        dto.setMatchPointRule(matchPointRule);
        // The raw field is copied rather than the getter's result, so a null business transaction
        // name stays null and the copy still falls back to its own name.
        dto.setBusinessTransactionName(businessTransactionName);
        dto.setBackground(background);
        dto.setEnabled(enabled);
        dto.setMatchRuleString(matchRuleString);
        return dto;
    }
}
