/*
 * Assembles a service-endpoint definition for the .NET agent. The constructor names the definition
 * and fills a POJO-style rule with one class match and one method match. The chainable setters
 * queue split settings or set an exclude on that rule, and build attaches the queued splits and
 * the rule to the definition. The definition and rule persist across calls, so build returns the
 * same object each time and includes every split added so far.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.SplitConfig;

import java.util.ArrayList;
import java.util.List;

public class POCOServiceEndPointDefinitionBuilder {
    protected ServiceEndpointDefinition definition =new ServiceEndpointDefinition();
    protected POJOMatchRule rule;

    /**
     * Each split setter appends here in call order, so calling the same setter twice adds two
     * entries.
     */
    List<SplitConfig> splits = new ArrayList<SplitConfig>();

    /**
     * Shared by the fixed split setters below: each creates one SplitConfig that carries only a
     * type code and no operation string.
     */
    private POCOServiceEndPointDefinitionBuilder setSplitConfig(final int operation) {
        final SplitConfig split = new SplitConfig();
        split.setSplitOperationType(operation);
        splits.add(split);
        return this;
    }

    public POCOServiceEndPointDefinitionBuilder setSplitOnClassName() {
        return setSplitConfig(3);
    }

    public POCOServiceEndPointDefinitionBuilder setSplitOnSimpleClassName() {
        return setSplitConfig(4);
    }

    public POCOServiceEndPointDefinitionBuilder setSplitOnThreadID() {
        return setSplitConfig(5);
    }

    public POCOServiceEndPointDefinitionBuilder setSplitOnThreadName() {
        return setSplitConfig(6);
    }

    public POCOServiceEndPointDefinitionBuilder setSplitOnSimpleClassNameAndMethodName() {
        return setSplitConfig(8);
    }

    public POCOServiceEndPointDefinitionBuilder setSplitOnFullClassNameAndMethodName() {
        return setSplitConfig(9);
    }

    public POCOServiceEndPointDefinitionBuilder setSplitOnMethodName() {
        return setSplitConfig(7);
    }

    /**
     * Joins the parameter index and getter chain with a dot and stores the result with type code
     * 1. For example, index 0 and chain getId.toString give 0.getId.toString.
     */
    public POCOServiceEndPointDefinitionBuilder setMethodParameterSplitGetterChain(final int parameterIndex, final String getterChain) {
        final SplitConfig split = new SplitConfig();
        split.setSplitOperation(parameterIndex + "." + getterChain);
        split.setSplitOperationType(1);
        splits.add(split);
        return this;
    }

    /**
     * Type code 2, with the getter chain stored unchanged and no index prefix.
     */
    public POCOServiceEndPointDefinitionBuilder setInstanceSplitGetterChain(final String getterChain) {
        final SplitConfig split = new SplitConfig();
        split.setSplitOperation(getterChain);
        split.setSplitOperationType(2);
        splits.add(split);
        return this;
    }


    /**
     * A null match type leaves any earlier exclude on the rule untouched, while a non-null type
     * replaces it. This relies on the constructor having already created the rule.
     */
    public POCOServiceEndPointDefinitionBuilder setExcludes(final StringMatchType excludeMatchType, final String excludeMatchPattern) {
        if (excludeMatchType != null) {
            final StringMatch excludeMatch = new StringMatch(excludeMatchType, excludeMatchPattern);
            rule.setExcludes(excludeMatch);
        }
        return this;
    }

    public POCOServiceEndPointDefinitionBuilder(final String definitionName,
                                                      final POJOMatchType pojoMatchType,

                                                      final StringMatchType classMatchType, final String classMatchPattern,

                                                      final StringMatchType methodMatchType, final String methodMatchPattern) {



            definition.setName(definitionName);
            definition.setDefinitionName(definitionName);
            definition.setEntryPointTypeString("POCO");
            definition.setAgentType(AgentType.DOT_NET_APP_AGENT);

        // The rule field has no initializer, so this assignment is what gives every setter and
        // build a rule to work on. The name is stored as both name and definition name.
        rule = new POJOMatchRule();
            rule.setMatchClassType(pojoMatchType);

            rule.setClassMatch(new StringMatch(classMatchType, classMatchPattern));
            rule.setEnabled(true);
            rule.setMethodMatch(new StringMatch[]{new StringMatch(methodMatchType, methodMatchPattern)});
            rule.setBackgroundTask(false);

    }

    public ServiceEndpointDefinition build() {
        // With no splits queued, the rule's split config is left as it was rather than set to an
        // empty array.
        if (splits.size() > 0) {
            rule.setSplitConfig(splits.toArray(new SplitConfig[splits.size()]));
        }
        definition.setMatchPointRule(rule);
        return definition;
    }


}
