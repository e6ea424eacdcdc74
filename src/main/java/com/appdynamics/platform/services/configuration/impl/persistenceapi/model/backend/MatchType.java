/*
 * Matching modes that a MatchConditionEntity selects through its matchType.
 */
package com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend;

public enum MatchType {
    EQUALS, ENDS_WITH, REGEX, STARTS_WITH, CONTAINS;
}
