/*
 * Builds an enabled custom match-point definition of entry-point type "EJB" with a given name,
 * wrapping one EJB match rule. Each with-method sets one criterion on that rule and replaces any
 * earlier value for it. build() enables the rule, attaches it and returns the definition.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ejb.EJBMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ejb.EJBType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class EjbMatchPointDefinitionBuilder {

    private CustomMatchPointDefinition definition;
    private EJBMatchRule rule;

    public EjbMatchPointDefinitionBuilder(String ruleName) throws ServerException {
        this.definition = new CustomMatchPointDefinition();
        this.rule = new EJBMatchRule();

        this.definition.setEntryPointTypeString("EJB");
        this.definition.setName(ruleName);
        this.definition.setEnabled(true);
    }

    public EjbMatchPointDefinitionBuilder withEjbName(StringMatchType matchType, String matchPattern){
        this.rule.setEjbName(new StringMatch(matchType,matchPattern));
        return this;
    }

    /**
     * Stores a one-element array, so a second call replaces the method pattern instead of adding
     * another.
     */
    public EjbMatchPointDefinitionBuilder withMethodName(StringMatchType matchType, String matchPattern){
        this.rule.setMethodMatchData(new StringMatch[]{new StringMatch(matchType, matchPattern)});
        return this;
    }

    public EjbMatchPointDefinitionBuilder withEjbType(EJBType ejbType){
        this.rule.setEjbType(ejbType);
        return this;
    }

    public EjbMatchPointDefinitionBuilder withClassName(StringMatchType matchType, String matchPattern){
        this.rule.setClassName(new StringMatch(matchType,matchPattern));
        return this;
    }

    public EjbMatchPointDefinitionBuilder withExtendedBaseClass(StringMatchType matchType, String matchPattern){
        this.rule.setExtendsFromClass(new StringMatch(matchType,matchPattern));
        return this;
    }

    public EjbMatchPointDefinitionBuilder withImplementedInterface(StringMatchType matchType, String matchPattern){
        this.rule.setBusinessIntf(new StringMatch(matchType,matchPattern));
        return this;
    }

    /**
     * Returns the same definition on each call, with the rule reattached and re-enabled.
     */
    public CustomMatchPointDefinition build(){
        this.rule.setEnabled(true);
        this.definition.setMatchPointRule(this.rule);
        return this.definition;
    }

}
