/*
 * Translates a backend discovery condition into a match condition. map copies the identity name
 * and the match's inverse flag and pattern, and converts the string match type through
 * getMatchType.
 */
package com.appdynamics.platform.configuration.translation.backend;

import com.appdynamics.platform.services.config.sdk.model.MatchCondition;
import com.appdynamics.platform.services.config.sdk.model.MatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryCondition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;

import java.util.UUID;

/**
 * Mapper for converting 'BackendDiscoveryCondition' to 'MatchCondition'
 */
public class BackendDiscoveryConditionToMatchConditionMapper {

    /**
     * Maps a BackendDiscoveryCondition object to a MatchCondition instance.
     *
     * @param backendDiscoveryCondition The source condition object to be mapped.
     * @return A new {@link MatchCondition} instance with converted values.
     */
    public static MatchCondition map (BackendDiscoveryCondition backendDiscoveryCondition) {
        // The type is converted first, so an unsupported match type fails before any
        // MatchCondition is built.
        MatchType matchType = getMatchType(backendDiscoveryCondition.getMatch().getMatchType());
        // Each call gets a fresh random UUID, so mapping the same condition twice gives conditions
        // with different ids. The fifth argument is always true.
        return new MatchCondition(UUID.randomUUID(),
                matchType,
                backendDiscoveryCondition.getIdentityName(),
                backendDiscoveryCondition.getMatch().isInverse(),
                true,
                backendDiscoveryCondition.getMatch().getMatchPattern());
    }

    private static MatchType getMatchType(StringMatchType matchType) {
        switch(matchType) {
            case STARTSWITH:
                return MatchType.STARTS_WITH;
            case ENDSWITH:
                return MatchType.ENDS_WITH;
            case CONTAINS:
                return MatchType.CONTAINS;
            case EQUALS:
                return MatchType.EQUALS;
            case REGEX:
                return MatchType.REGEX;
            default:
                // Any StringMatchType constant other than the five above is rejected here. A null
                // type fails earlier, because a switch on a null enum throws NullPointerException.
                throw new IllegalArgumentException("Invalid matchType: " + matchType.name());
        }
    }
}
