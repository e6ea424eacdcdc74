/*
 * Converts one SDK match condition into an optional backend discovery condition. Disabled
 * conditions give empty, which lets the backend config rule mapper drop them. Enabled ones copy
 * the match string, the negation flag and the property name, with the match type translated by a
 * switch that throws for any value it does not handle.
 */
package com.appdynamics.controller.mds.config.backend.mapper;

import com.appdynamics.platform.services.config.sdk.model.MatchCondition;
import com.appdynamics.platform.services.config.sdk.model.MatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryCondition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;

import java.util.Optional;

public class MatchConditionToBackendDiscoveryConditionMapper {

    private MatchConditionToBackendDiscoveryConditionMapper() {
    }

    static Optional<BackendDiscoveryCondition> map(MatchCondition matchCondition) {
        // Returning empty rather than throwing lets the caller skip the disabled condition and
        // keep the rest.
        if (!matchCondition.isEnabled()) {
            return Optional.empty();
        }
        StringMatchType stringMatchType = getStringMatchType(matchCondition.getMatchType());
        // The isNegativeCase flag becomes the third StringMatch argument, the same position the
        // proto mapper fills with its negation flag.
        StringMatch stringMatch = new StringMatch(stringMatchType, matchCondition.getMatchString(), matchCondition.isNegativeCase());
        return Optional.of(new BackendDiscoveryCondition(matchCondition.getPropertyToMatch(), stringMatch));
    }

    private static StringMatchType getStringMatchType(MatchType matchType) {
        // Switching on a null enum throws NullPointerException before any case is reached.
        switch (matchType) {
            case STARTS_WITH:
                return StringMatchType.STARTSWITH;
            case ENDS_WITH:
                return StringMatchType.ENDSWITH;
            case CONTAINS:
                return StringMatchType.CONTAINS;
            case EQUALS:
                return StringMatchType.EQUALS;
            case REGEX:
                return StringMatchType.REGEX;
            default: throw new IllegalArgumentException("Invalid matchType: " + matchType.name());
        }
    }
}
