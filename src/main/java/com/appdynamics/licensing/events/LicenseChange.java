/*
 * An event that carries only the id of the affected account.
 */
package com.appdynamics.licensing.events;

public interface LicenseChange {

    long getAccountId();
}
