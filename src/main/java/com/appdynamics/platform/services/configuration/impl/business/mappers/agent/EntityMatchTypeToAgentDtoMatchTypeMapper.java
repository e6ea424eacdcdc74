/*
 * Translates the stored string-match kind into the protobuf match type, one constant for one
 * constant.
 */
package com.appdynamics.platform.services.configuration.impl.business.mappers.agent;

import appdynamics.pb.Common;

import com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.MatchType;

class EntityMatchTypeToAgentDtoMatchTypeMapper {

    static Common.StringMatchCondition.Type map(MatchType matchType) {
        // A null matchType throws NullPointerException here, and REGEX is the only case renamed,
        // becoming MATCHES_REGEX.
        switch (matchType) {

            case ENDS_WITH:
                return Common.StringMatchCondition.Type.ENDS_WITH;
            case EQUALS:
                return Common.StringMatchCondition.Type.EQUALS;
            case REGEX:
                return Common.StringMatchCondition.Type.MATCHES_REGEX;
            case STARTS_WITH:
                return Common.StringMatchCondition.Type.STARTS_WITH;
            case CONTAINS:
                return Common.StringMatchCondition.Type.CONTAINS;

        }

        // Reached only for a MatchType constant that has no case above.
        throw new IllegalArgumentException("Invalid MatchType mapping: " + matchType.name());
    }
}
