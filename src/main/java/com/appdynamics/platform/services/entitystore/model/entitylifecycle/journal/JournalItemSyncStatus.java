package com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal;

/**
 * All possible sync states that the entity journal item can be present in.
 */
public enum JournalItemSyncStatus {
	/**
	 * Starting state of every item built by the constructors without a status argument.
	 */
	NEW,
	SYNC_COMPLETE,
	SYNC_FAILED,
	SYNC_CANCELLED
}
