package com.fenvetra.ee.controller.api.dto;

public enum SecurityProviderType
{
    INTERNAL,
    LDAP,
    SAML;
}
