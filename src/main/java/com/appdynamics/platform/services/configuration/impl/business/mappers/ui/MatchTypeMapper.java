/*
 * Translates match types in both directions between the persistence enum and the UI enum, with one
 * overload per direction, mapping each constant to the one of the same name.
 */
package com.appdynamics.platform.services.configuration.impl.business.mappers.ui;

import com.appdynamics.platform.services.config.ui.model.MatchType;

class MatchTypeMapper {
    /**
     * Entity to UI: each of the five handled constants maps to its namesake, and any other
     * constant reaches the default and throws IllegalArgumentException, so a constant added to
     * either enum needs a case here. A null argument throws NullPointerException at the switch.
     */
    static MatchType map(com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.MatchType matchType) {
        switch (matchType) {
            case EQUALS:
                return MatchType.EQUALS;
            case ENDS_WITH:
                return MatchType.ENDS_WITH;
            case REGEX:
                return MatchType.REGEX;
            case STARTS_WITH:
                return MatchType.STARTS_WITH;
            case CONTAINS:
                return MatchType.CONTAINS;
            default:
                throw new IllegalArgumentException("Impossible matchType given: " + matchType.name());
        }
    }

    /**
     * UI to entity, with the same five cases and the same failures on an unhandled or null value.
     */
    static com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.MatchType map(MatchType matchType) {
        switch (matchType) {
            case EQUALS:
                return com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.MatchType.EQUALS;
            case ENDS_WITH:
                return com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.MatchType.ENDS_WITH;
            case REGEX:
                return com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.MatchType.REGEX;
            case STARTS_WITH:
                return com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.MatchType.STARTS_WITH;
            case CONTAINS:
                return com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend.MatchType.CONTAINS;
            default:
                throw new IllegalArgumentException("Impossible matchType given: " + matchType.name());
        }
    }
}
