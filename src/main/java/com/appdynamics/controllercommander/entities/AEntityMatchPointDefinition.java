/*
 * Extends the controller's custom match point definition with two conversions that copy this
 * object's fields into plain request objects. getDTO produces a new base-class definition carrying
 * the attached entity, name, entry point type, match rule, agent type and enabled flag.
 * getExcludeRule produces an exclude rule from only the name and match rule.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ExcludeRule;

public abstract class AEntityMatchPointDefinition extends CustomMatchPointDefinition {

    /**
     * Builds a fresh base-class instance and copies the six fields one by one, so the result
     * carries no subclass state.
     */
    public CustomMatchPointDefinition getDTO() {
        CustomMatchPointDefinition definition = new CustomMatchPointDefinition();
        definition.setAttachedEntity(this.getAttachedEntity());
        definition.setName(this.getName());
        definition.setEntryPointTypeString(this.getEntryPointTypeString());
        definition.setMatchPointRule(this.getMatchPointRule());
        definition.setAgentType(this.getAgentType());
        definition.setEnabled(this.isEnabled());
        return definition;
    }

    /**
     * Only the match rule and name carry over; entry point type, agent type and enabled flag are
     * not part of the exclude rule.
     */
    public ExcludeRule getExcludeRule() {
        ExcludeRule excludeRule = new ExcludeRule();
        excludeRule.setMatchPointRule(this.getMatchPointRule());
        excludeRule.setName(this.getName());
        return excludeRule;
    }

}
