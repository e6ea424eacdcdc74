/*
 * Assembles a service-endpoint definition for the Java app agent. The constructor names the
 * definition and builds a rule with one class match and one method match. Chainable setters queue
 * splits or adjust the rule's exclusion, and build attaches the splits and the rule. State stays
 * in the builder, so repeated build calls return the same definition with all splits added so far.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.SplitConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.List;

public class POJOServiceEndPointDefinitionBuilder {
    protected ServiceEndpointDefinition definition =new ServiceEndpointDefinition();
    protected POJOMatchRule rule;

    /**
     * Splits accumulate in call order and nothing removes duplicates, so repeating a split setter
     * adds a second identical entry.
     */
    List<SplitConfig> splits = new ArrayList<SplitConfig>();

    /**
     * Common path for the fixed split setters, each contributing one SplitConfig with a type code
     * and no operation string.
     */
    private POJOServiceEndPointDefinitionBuilder setSplitConfig(final int operation) {
        final SplitConfig split = new SplitConfig();
        split.setSplitOperationType(operation);
        splits.add(split);
        return this;
    }

    public POJOServiceEndPointDefinitionBuilder setSplitOnClassName() {
        return setSplitConfig(3);
    }

    public POJOServiceEndPointDefinitionBuilder setSplitOnSimpleClassName() {
        return setSplitConfig(4);
    }

    public POJOServiceEndPointDefinitionBuilder setSplitOnThreadID() {
        return setSplitConfig(5);
    }

    public POJOServiceEndPointDefinitionBuilder setSplitOnThreadName() {
        return setSplitConfig(6);
    }

    public POJOServiceEndPointDefinitionBuilder setSplitOnSimpleClassNameAndMethodName() {
        return setSplitConfig(8);
    }

    public POJOServiceEndPointDefinitionBuilder setSplitOnFullClassNameAndMethodName() {
        return setSplitConfig(9);
    }

    public POJOServiceEndPointDefinitionBuilder setSplitOnMethodName() {
        return setSplitConfig(7);
    }

    /**
     * Type code 1, with the operation formed as the index, a dot, then the chain. For example,
     * index 1 and getAccount.getId give 1.getAccount.getId.
     */
    public POJOServiceEndPointDefinitionBuilder setMethodParameterSplitGetterChain(final int parameterIndex, final String getterChain) {
        final SplitConfig split = new SplitConfig();
        split.setSplitOperation(parameterIndex + "." + getterChain);
        split.setSplitOperationType(1);
        splits.add(split);
        return this;
    }

    /**
     * Type code 2, with the getter chain stored as given.
     */
    public POJOServiceEndPointDefinitionBuilder setInstanceSplitGetterChain(final String getterChain) {
        final SplitConfig split = new SplitConfig();
        split.setSplitOperation(getterChain);
        split.setSplitOperationType(2);
        splits.add(split);
        return this;
    }


    /**
     * Sets a pattern-based exclude on the rule. A null match type does nothing and keeps any
     * exclude already set.
     */
    public POJOServiceEndPointDefinitionBuilder setExcludes(final StringMatchType excludeMatchType, final String excludeMatchPattern) {
        if (excludeMatchType != null) {
            final StringMatch excludeMatch = new StringMatch(excludeMatchType, excludeMatchPattern);
            rule.setExcludes(excludeMatch);
        }
        return this;
    }

    public POJOServiceEndPointDefinitionBuilder(final String definitionName,
                                                      final POJOMatchType pojoMatchType,

                                                      final StringMatchType classMatchType, final String classMatchPattern,

                                                      final StringMatchType methodMatchType, final String methodMatchPattern) throws ServerException {



            definition.setName(definitionName);
            definition.setDefinitionName(definitionName);
            definition.setEntryPointTypeString("POJO");
            // This builder targets the Java app agent with entry point type POJO, where the POCO
            // builder targets the .NET agent.
            definition.setAgentType(AgentType.APP_AGENT);

            // The rule field has no initializer, so this constructor is what makes the rule
            // non-null for the setters.
            rule = new POJOMatchRule();
            rule.setMatchClassType(pojoMatchType);

            rule.setClassMatch(new StringMatch(classMatchType, classMatchPattern));
            rule.setEnabled(true);
            rule.setMethodMatch(new StringMatch[]{new StringMatch(methodMatchType, methodMatchPattern)});
            rule.setBackgroundTask(false);


    }

    /**
     * Separate from setExcludes: this sets the rule's excluded flag itself rather than adding an
     * exclude pattern.
     */
    public POJOServiceEndPointDefinitionBuilder setExclude(boolean exclude){
        this.rule.setExcluded(exclude);
        return this;
    }

    public ServiceEndpointDefinition build() {
        // With no splits queued, the rule's split config is not touched.
        if (splits.size() > 0) {
            rule.setSplitConfig(splits.toArray(new SplitConfig[splits.size()]));
        }
        definition.setMatchPointRule(rule);
        return definition;
    }

}
