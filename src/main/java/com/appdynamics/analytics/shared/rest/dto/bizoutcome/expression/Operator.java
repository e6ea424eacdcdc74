package com.appdynamics.analytics.shared.rest.dto.bizoutcome.expression;

/**
 * The comparison a Filter applies: equality or one of four orderings.
 */
public enum Operator {
    EQUALS,
    GREATER_THAN_EQUALS,
    GREATER_THAN,
    LESS_THAN_EQUALS,
    LESS_THAN;
}
