/*
 * Read-only id of the application that a tier belongs to.
 */
package com.appdynamics.apm.controller.api.metadata.cache;

public interface TierCachedDto {

    long getAppId();
}
