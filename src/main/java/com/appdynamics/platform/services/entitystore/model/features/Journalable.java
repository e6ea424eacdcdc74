package com.appdynamics.platform.services.entitystore.model.features;

/**
 * Marker interface for entities whose changes are journaled.
 */
public interface Journalable {
}
