/*
 * Four ways a SAML group attribute can carry its group values.
 */
package com.fenvetra.ee.controller.api.dto;

public enum SAMLGroupAttributeType
{
    SINGULAR_GROUP_VALUE,
    SINGULAR_DELIMITED_GROUP_VALUE,
    MULTIPLE_NESTED_GROUP_VALUES,
    REGEX_ON_SIGULAR_GROUP_VALUE;
}
