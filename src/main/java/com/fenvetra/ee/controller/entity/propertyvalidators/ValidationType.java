/*
 * Enumerates kinds of value checks: ranges, one-sided bounds, non-empty, non-zero and list
 * membership.
 */
package com.fenvetra.ee.controller.entity.propertyvalidators;

public enum ValidationType {
	RANGE, LESS_THAN_EQUALS, GREATER_THAN_EQUALS, NOT_EMPTY, NOT_ZERO, IN_LIST
}
