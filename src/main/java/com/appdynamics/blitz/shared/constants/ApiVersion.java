/*
 * Lists the two read API versions, V1 and V2, a client configuration can select.
 */
package com.appdynamics.blitz.shared.constants;

public enum ApiVersion {
    V1,
    V2
}
