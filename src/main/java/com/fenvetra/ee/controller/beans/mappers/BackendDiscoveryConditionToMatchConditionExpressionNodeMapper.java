/*
 * Turns one backend discovery condition into a string-match expression node. The condition's match
 * type goes through the type mapper, and its identity name, pattern and inverse flag are passed
 * down through builder helpers. The result nests a condition (one pattern, a type and a negation
 * flag) inside a string-match operator. The operator's input is an entity node that reads the
 * named identifying property. Each call builds fresh messages and keeps no state.
 */
package com.fenvetra.ee.controller.beans.mappers;

import appdynamics.pb.Common;
import appdynamics.pb.Instrumentation;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryCondition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

class BackendDiscoveryConditionToMatchConditionExpressionNodeMapper {
    
    /**
     * Called once per discovery condition by the backend config mapper. Only the identity name and
     * the match's type, pattern and inverse flag are read.
     */
    static Instrumentation.ExpressionNode map(BackendDiscoveryCondition backendDiscoveryCondition) {
        StringMatch stringMatch = backendDiscoveryCondition.getMatch();
        Common.StringMatchCondition.Type matchType = StringMatchTypeToStringMatchConditionTypeMapper.map(stringMatch.getMatchType());
        return createMatchConditionExpressionNode(backendDiscoveryCondition.getIdentityName(), matchType, stringMatch.getMatchPattern(), stringMatch.isInverse());
    }

    private static Instrumentation.ExpressionNode createMatchConditionExpressionNode(String identityToMatch,
            Common.StringMatchCondition.Type matchType, String matchPattern, boolean isInverse) {
        return Instrumentation.ExpressionNode.newBuilder().setType(Instrumentation.ExpressionNode.Type.STRINGMATCH)
                .setStringMatchOp(createStringMatchOperator(identityToMatch, matchType, matchPattern, isInverse))
                .build();
    }

    private static Instrumentation.Operator.StringMatch createStringMatchOperator(String identityToMatch, Common.StringMatchCondition.Type matchType, String matchPattern, boolean isInverse) {
        return Instrumentation.Operator.StringMatch.newBuilder()
                .setCondition(createStringMatchCondition(matchPattern, isInverse, matchType))
                .setInput(createIdentifyingPropertyNode(identityToMatch))
                .build();
    }

    /**
     * Exactly one match string is added, so one condition carries one pattern. An inverse match
     * sets isNot to true.
     */
    private static Common.StringMatchCondition createStringMatchCondition(String matchString, boolean isNegativeCase, Common.StringMatchCondition.Type matchType) {
        return Common.StringMatchCondition.newBuilder()
                .addMatchStrings(matchString)
                .setIsNot(isNegativeCase)
                .setType(matchType)
                .build();
    }

    /**
     * Builds the same entity-node shape as the identity-option mapper's helper, so match inputs
     * and naming inputs refer to the property the same way.
     */
    private static Instrumentation.ExpressionNode createIdentifyingPropertyNode(String identityToMatch) {
        return Instrumentation.ExpressionNode.newBuilder().setType(Instrumentation.ExpressionNode.Type.ENTITY)
                .setEntityValue(Instrumentation.EntityCollector.newBuilder()
                        .setType(Instrumentation.EntityCollector.Type.IDENTIFYING_PROPERTY)
                        .setPropertyName(identityToMatch)
                        .build())
                .build();
    }
}
