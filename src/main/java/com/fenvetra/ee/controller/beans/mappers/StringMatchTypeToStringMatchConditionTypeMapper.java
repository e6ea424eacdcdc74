/*
 * A static lookup from the seven handled DTO match types to their protobuf counterparts; null and
 * any other constant end in IllegalArgumentException.
 */
package com.fenvetra.ee.controller.beans.mappers;

import appdynamics.pb.Common;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;

/**
 * Translates the match type of a string match DTO to the protobuf match condition type.
 */
final class StringMatchTypeToStringMatchConditionTypeMapper {

    /**
     * Private, so the class is only used through its static method.
     */
    private StringMatchTypeToStringMatchConditionTypeMapper() {
    }

    /**
     * @throws IllegalArgumentException for a null match type
     */
    static Common.StringMatchCondition.Type map(StringMatchType matchType) {
        if (matchType == null) {
            throw new IllegalArgumentException("String match type is required");
        }
        // The two enums name things differently, e.g. STARTSWITH becomes STARTS_WITH and REGEX
        // becomes MATCHES_REGEX, so the mapping goes case by case, not by name.
        switch (matchType) {
            case EQUALS:
                return Common.StringMatchCondition.Type.EQUALS;
            case STARTSWITH:
                return Common.StringMatchCondition.Type.STARTS_WITH;
            case ENDSWITH:
                return Common.StringMatchCondition.Type.ENDS_WITH;
            case CONTAINS:
                return Common.StringMatchCondition.Type.CONTAINS;
            case REGEX:
                return Common.StringMatchCondition.Type.MATCHES_REGEX;
            case INLIST:
                return Common.StringMatchCondition.Type.IS_IN_LIST;
            case NOT_EMPTY:
                return Common.StringMatchCondition.Type.IS_NOT_EMPTY;
            // Reached by a StringMatchType constant without a case here, so a new constant needs
            // its own case to avoid this exception.
            default:
                throw new IllegalArgumentException("Unknown string match type: " + matchType);
        }
    }
}
