/*
 * Shared constant naming the first API version, the string v1.
 */
package com.appdynamics.platform.services.common;

public interface ApiVersions {
    String V1 = "v1";
}
