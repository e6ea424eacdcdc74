/*
 * Read-only ids of a BT: its own, its application's, its account's and its tier's.
 */
package com.appdynamics.apm.controller.api.metadata.cache;

public interface BtCachedDto {

    long getApplicationId();

    long getAccountId();

    long getId();

    Object getTierId();
}
