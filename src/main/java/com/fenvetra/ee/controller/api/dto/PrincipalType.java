/*
 * Lists the three principal kinds: API client, API key, user.
 */
package com.fenvetra.ee.controller.api.dto;

public enum PrincipalType
{
    API_CLIENT,
    API_KEY,
    USER;
}
