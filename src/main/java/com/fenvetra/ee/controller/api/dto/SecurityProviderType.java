package com.fenvetra.ee.controller.api.dto;

public enum SecurityProviderType
{
    INTERNAL,
    LDAP,
    SAML,
    /**
     * The type is not known (the default of the service-side model); added last so the ordinals of the others stay.
     */
    UNKNOWNTYPE;
}
