/*
 * Builds the expression tree for one match condition. The tree is a STRINGMATCH node whose input
 * is an ENTITY node that reads the named identifying property. Its condition carries the match
 * string, the negation flag and the mapped match type. Only map is reachable from outside, and
 * each private helper builds one layer of the tree.
 */
package com.appdynamics.platform.services.configuration.impl.business.mappers.agent;

import appdynamics.pb.Common.StringMatchCondition;
import appdynamics.pb.Instrumentation.EntityCollector;
import appdynamics.pb.Instrumentation.ExpressionNode;
import appdynamics.pb.Instrumentation.Operator.StringMatch;

import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.MatchConditionEntity;

class MatchConditionEntityToExpressionTreeMapper {

    static ExpressionNode map(MatchConditionEntity matchConditionEntity) {
        // For property p and string s the shape is STRINGMATCH(condition{s, isNot, type},
        // input=ENTITY(IDENTIFYING_PROPERTY p)).
        return ExpressionNode.newBuilder()
                .setType(ExpressionNode.Type.STRINGMATCH)
                .setStringMatchOp(createStringMatchOperator(matchConditionEntity))
                .build();
    }

    private static StringMatch createStringMatchOperator(MatchConditionEntity matchConditionEntity) {
        return StringMatch.newBuilder()
                .setCondition(createStringMatchCondition(matchConditionEntity))
                .setInput(createIdentifyingPropertyNode(matchConditionEntity.getPropertyToMatch()))
                .build();
    }

    /**
     * Exactly one match string is added per condition, and isNot comes from the negative-case
     * flag, so true inverts the match.
     */
    private static StringMatchCondition createStringMatchCondition(MatchConditionEntity matchConditionEntity) {
        return StringMatchCondition.newBuilder()
                .addMatchStrings(matchConditionEntity.getMatchString())
                .setIsNot(matchConditionEntity.isNegativeCase())
                .setType(EntityMatchTypeToAgentDtoMatchTypeMapper.map(matchConditionEntity.getMatchType()))
                .build();
    }

    /**
     * Builds a leaf node that names the property to read and holds no operator of its own.
     */
    private static ExpressionNode createIdentifyingPropertyNode(String propertyToMatch) {
        return ExpressionNode.newBuilder()
                .setType(ExpressionNode.Type.ENTITY)
                .setEntityValue(EntityCollector.newBuilder()
                                    .setType(EntityCollector.Type.IDENTIFYING_PROPERTY)
                                    .setPropertyName(propertyToMatch)
                                    .build())
                .build();
    }
}
