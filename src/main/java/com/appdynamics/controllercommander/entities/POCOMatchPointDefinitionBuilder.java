/*
 * Builds a custom match-point definition for the .NET agent by reusing the POJO builder's fields,
 * split setters and build step, but putting a POCO rule in place of the inherited one, with
 * inversion on both the method match and the exclude. The constructor fills the definition and the
 * rule. The inherited chainable setters and build then act on that replaced rule.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.poco.POCOMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;

public class POCOMatchPointDefinitionBuilder extends POJOMatchPointDefinitionBuilder {
    public POCOMatchPointDefinitionBuilder(final String ruleName,
                                           final POJOMatchType pojoMatchType,

                                           final StringMatchType classMatchType, final String classMatchPattern,

                                           final StringMatchType methodMatchType, final String methodMatchPattern, final boolean inverseMethodMatch,

                                           final StringMatchType excludeMatchType, final String excludeMatchPattern, final boolean inverseExcludeRule) {


        definition.setEnabled(true);
        definition.setName(ruleName);
        definition.setEntryPointTypeString("POCO");
        definition.setAgentType(AgentType.DOT_NET_APP_AGENT);

        // The superclass's no-arg constructor already created a plain POJO rule. Replacing it here
        // means every inherited setter and build works on this POCO rule, since they read the
        // field when they are called.
        rule=new POCOMatchRule();
        rule.setMatchClassType(pojoMatchType);

        rule.setClassMatch(new StringMatch(classMatchType, classMatchPattern));
        rule.setEnabled(true);
        final StringMatch methodMatch= new StringMatch(methodMatchType, methodMatchPattern);
        methodMatch.setInverse(inverseMethodMatch);
        rule.setMethodMatch(new StringMatch[]{methodMatch});
        rule.setBackgroundTask(false);

        // A null exclude type skips the exclude entirely, so excludeMatchPattern and
        // inverseExcludeRule are then ignored.
        if (excludeMatchType != null) {
            final StringMatch excludeMatch = new StringMatch(excludeMatchType, excludeMatchPattern);
            excludeMatch.setInverse(inverseExcludeRule);
            rule.setExcludes(excludeMatch);

        }

    }

}
