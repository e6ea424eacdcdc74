/*
 * Creates a per-application entity stash given the application's id.
 */
package com.appdynamics.alerting.entitystash;

public interface RelevantAppEntitiesFactory {

    RelevantAppEntities createStash(long appId);
}
