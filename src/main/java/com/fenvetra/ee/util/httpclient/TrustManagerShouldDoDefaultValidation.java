package com.fenvetra.ee.util.httpclient;

/**
 * Whether the trust manager must do the default (full chain) certificate validation; UNSPECIFIED
 * leaves the decision to the other settings.
 */
public enum TrustManagerShouldDoDefaultValidation
{
    TRUE,
    FALSE,
    UNSPECIFIED
}
