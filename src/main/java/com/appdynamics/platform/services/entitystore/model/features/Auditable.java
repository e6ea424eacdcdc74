package com.appdynamics.platform.services.entitystore.model.features;

/**
 *
 * This marker interface signifies that all of its members shall be tracked for changes.
 */
public interface Auditable extends Persistable {
}
