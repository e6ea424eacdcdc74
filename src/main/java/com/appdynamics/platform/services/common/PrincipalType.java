/*
 * Kinds of principal; RequestContext switches on this to build the matching principal class.
 */
package com.appdynamics.platform.services.common;

public enum PrincipalType {
    USER,
    API_KEY,
    API_CLIENT
}
