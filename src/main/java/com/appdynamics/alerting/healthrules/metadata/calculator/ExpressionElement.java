/*
 * Marker type with no members; Expression returns its parts as this type.
 */
package com.appdynamics.alerting.healthrules.metadata.calculator;

public interface ExpressionElement {
}
