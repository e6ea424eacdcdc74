package com.appdynamics.platform.services.entitystore.model.entitylifecycle;

/**
 * All possible state transitions required to track entity life-cycle from a cache perspective. CRUD -> CUD
 */
public enum LifeCycleOperationType {
	CREATE,
	UPDATE,
	DELETE,
	/**
	 * A read of the entity or relationship; it is journaled in memory only and never persisted.
	 */
	READ,
	/**
	 * Not one of the create, update or delete transitions; no shown constructor defaults to it.
	 */
	UNKNOWN;
}
