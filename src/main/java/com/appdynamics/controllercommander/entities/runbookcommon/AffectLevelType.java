/*
 * Declares sixteen plain constants, with no fields or methods, naming scopes such as the whole
 * application, transactions, tiers, nodes and errors.
 */
package com.appdynamics.controllercommander.entities.runbookcommon;

public enum AffectLevelType {
    APPLICATION,
    ALL_BTS,
    ALL_TIERS,
    ALL_NODES,
    ALL_ERRORS,
    SPECIFIC_BTS,
    SPECIFIC_TIERS,
    SPECIFIC_NODES,
    SPECIFIC_ERRORS,
    UNDER_TIERS,
    MATCH_CRITERIA,
    BUSINESS_TRANSACTION,
    APPLICATION_COMPONENT_NODE,
    MATHS_EXPRESSION,
    AND,
    ANY,
}
