/*
 * Two ways to compare a SAML attribute: exact equality or containment.
 */
package com.fenvetra.ee.controller.api.dto;

public enum SAMLAttributeBasedAccessControlComparisonType
{
    EQUALS,
    CONTAINS;
}
