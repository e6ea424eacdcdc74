/*
 * Builds a custom match-point definition for POJO entry points. The rule and definition exist from
 * field initialization, and the six-argument constructor fills them with a name, a class match and
 * a single method match. Chainable setters then add splits, an exclude or the enabled flag before
 * build bundles the rule into the definition. The no-arg constructor leaves both objects
 * unconfigured so a subclass can fill them and replace the rule itself. No agent type is set here.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.SplitConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.List;

public class POJOMatchPointDefinitionBuilder {
    /**
     * Package-visible so a subclass in this package can configure it directly.
     */
    CustomMatchPointDefinition definition = new CustomMatchPointDefinition();
    POJOMatchRule rule = new POJOMatchRule();

    List<SplitConfig> splits = new ArrayList<SplitConfig>();

    /**
     * Leaves the name, entry point type, matches and enabled flags unset, so the definition and
     * rule must be filled before build.
     */
    public POJOMatchPointDefinitionBuilder() {
    }

    /**
     * Each fixed split setter appends one SplitConfig carrying only this type code, and the order
     * of calls becomes the order in the array that build produces.
     */
    private POJOMatchPointDefinitionBuilder setSplitConfig(final int operation) {
        final SplitConfig split = new SplitConfig();
        split.setSplitOperationType(operation);
        splits.add(split);
        return this;
    }

    public POJOMatchPointDefinitionBuilder setSplitOnClassName() {
        return setSplitConfig(3);
    }

    public POJOMatchPointDefinitionBuilder setSplitOnSimpleClassName() {
        return setSplitConfig(4);
    }

    public POJOMatchPointDefinitionBuilder setSplitOnThreadID() {
        return setSplitConfig(5);
    }

    public POJOMatchPointDefinitionBuilder setSplitOnThreadName() {
        return setSplitConfig(6);
    }

    public POJOMatchPointDefinitionBuilder setSplitOnSimpleClassNameAndMethodName() {
        return setSplitConfig(8);
    }

    public POJOMatchPointDefinitionBuilder setSplitOnFullClassNameAndMethodName() {
        return setSplitConfig(9);
    }

    public POJOMatchPointDefinitionBuilder setSplitOnMethodName() {
        return setSplitConfig(7);
    }

    /**
     * Joins parameterIndex and getterChain with a dot and stores the result with type code 1. For
     * example, index 2 with chain getUser.getName becomes 2.getUser.getName.
     */
    public POJOMatchPointDefinitionBuilder setMethodParameterSplitGetterChain(final int parameterIndex, final String getterChain) {
        final SplitConfig split = new SplitConfig();
        split.setSplitOperation(parameterIndex + "." + getterChain);
        split.setSplitOperationType(1);
        splits.add(split);
        return this;
    }

    public POJOMatchPointDefinitionBuilder setInstanceSplitGetterChain(final String getterChain) {
        final SplitConfig split = new SplitConfig();
        split.setSplitOperation(getterChain);
        split.setSplitOperationType(2);
        splits.add(split);
        return this;
    }

    /**
     * There is no null check here, so the exclude is always replaced, even when excludeMatchType
     * is null.
     */
    public POJOMatchPointDefinitionBuilder setExcludes(final StringMatchType excludeMatchType, final String excludeMatchPattern) {
        rule.setExcludes(new StringMatch(excludeMatchType, excludeMatchPattern));
        return this;
    }

    /**
     * Overrides the rule's enabled flag, which the constructor sets to true. The definition's own
     * enabled flag is unaffected.
     */
    public POJOMatchPointDefinitionBuilder setEnabled(final boolean enabled) {
        rule.setEnabled(enabled);
        return this;
    }

    public POJOMatchPointDefinitionBuilder(final String ruleName,
                                                      final POJOMatchType pojoMatchType,

                                                      final StringMatchType classMatchType, final String classMatchPattern,

                                                      final StringMatchType methodMatchType, final String methodMatchPattern) throws ServerException {




            definition.setEnabled(true);
            definition.setEntryPointTypeString("POJO");
            definition.setName(ruleName);

            rule.setMatchClassType(pojoMatchType);

            rule.setClassMatch(new StringMatch(classMatchType, classMatchPattern));
            rule.setEnabled(true);
            rule.setMethodMatch(new StringMatch[]{new StringMatch(methodMatchType, methodMatchPattern)});
            rule.setBackgroundTask(false);



    }

    public CustomMatchPointDefinition build() {

            // Always sets the split config, so with no splits the rule gets an empty array instead
            // of keeping an earlier value.
            rule.setSplitConfig(splits.toArray(new SplitConfig[splits.size()]));
            definition.setMatchPointRule(rule);
            return definition;

    }


}
