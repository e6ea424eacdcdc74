/*
 * Read-only account id, key and name, copied from the metadata cache.
 */
package com.appdynamics.apm.controller.api.metadata.cache;

public interface AccountCachedDto {

    long getId();

    String getKey();

    String getName();
}
