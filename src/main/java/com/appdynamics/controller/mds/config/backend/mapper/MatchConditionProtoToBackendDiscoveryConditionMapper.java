/*
 * Converts one protobuf expression node holding a string match operator into a backend discovery
 * condition. The operator's condition supplies the match type, the match string and the negation
 * flag. The input's entity value supplies the property name to match against. Match types that
 * have no counterpart in the controller enum throw IllegalArgumentException, and this exception
 * propagates out of the proto backend config mapper.
 */
package com.appdynamics.controller.mds.config.backend.mapper;

import appdynamics.pb.Common;
import appdynamics.pb.Instrumentation;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryCondition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;

public class MatchConditionProtoToBackendDiscoveryConditionMapper {

    private MatchConditionProtoToBackendDiscoveryConditionMapper() {
    }

    public static BackendDiscoveryCondition map(Instrumentation.ExpressionNode matchCondition) {
        Instrumentation.Operator.StringMatch stringMatchOp = matchCondition.getStringMatchOp();
        Common.StringMatchCondition condition = stringMatchOp.getCondition();
        StringMatchType stringMatchType = getStringMatchType(condition.getType());
        // Only the first entry of the match string list is used, and get(0) throws
        // IndexOutOfBoundsException when the list is empty. For example, a list of "a" and "b"
        // yields a condition on "a" alone.
        StringMatch stringMatch = new StringMatch(stringMatchType, condition.getMatchStringsList().get(0), condition.getIsNot());
        // The property to match is read from the input node's entity value, not from the
        // condition.
        return new BackendDiscoveryCondition(stringMatchOp.getInput().getEntityValue().getPropertyName(), stringMatch);
    }

    /**
     * Maps the proto enum to the controller enum one to one, except that MATCHES_REGEX becomes
     * REGEX; any other value throws.
     */
    private static StringMatchType getStringMatchType(Common.StringMatchCondition.Type matchType) {
        if (matchType.equals(Common.StringMatchCondition.Type.STARTS_WITH)) {
            return StringMatchType.STARTSWITH;
        } else if (matchType.equals(Common.StringMatchCondition.Type.ENDS_WITH)) {
            return StringMatchType.ENDSWITH;
        } else if (matchType.equals(Common.StringMatchCondition.Type.CONTAINS)) {
            return StringMatchType.CONTAINS;
        } else if (matchType.equals(Common.StringMatchCondition.Type.EQUALS)) {
            return StringMatchType.EQUALS;
        } else if (matchType.equals(Common.StringMatchCondition.Type.MATCHES_REGEX)) {
            return StringMatchType.REGEX;
        } else {
            throw new IllegalArgumentException("Invalid matchType: " + matchType.name());
        }
    }
}
