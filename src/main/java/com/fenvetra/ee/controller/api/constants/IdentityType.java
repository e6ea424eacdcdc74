/*
 * Kinds of identity: a user, an API key or an API client.
 */
package com.fenvetra.ee.controller.api.constants;

public enum IdentityType
{
    USER,
    API_KEY,
    API_CLIENT
}
