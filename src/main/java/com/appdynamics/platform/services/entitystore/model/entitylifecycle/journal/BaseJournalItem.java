/*
 * Holds the fields shared by every journal item: a UUID id, a timestamp, the life-cycle operation,
 * and a sync status, which is the only field that can change. Subclasses call one of two
 * constructors. One restores all four values. The other generates a fresh random id and sets the
 * status to NEW. Identity in equals and hashCode rests on the id alone, while isValueEqual
 * compares all four fields, so two items sharing an id but differing in status are equal yet not
 * value-equal.
 */
package com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal;

import com.appdynamics.platform.services.entitystore.model.entitylifecycle.LifeCycleOperationType;
import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.Objects;

/**
 * Any journal item: entity update, entity reference and entity relationship item has journal id, timestamp and sync
 * status for cache invalidation following DB updates.
 */
public abstract class BaseJournalItem implements Persistable {
	private final UuidEntityId entityJournalItemId;
	private final long timestamp;
	private final LifeCycleOperationType lifeCycleOperationType;
	/**
	 * Not final, so the status can move on from NEW through setSyncStatus after the item is built.
	 */
	private JournalItemSyncStatus syncStatus;

	/**
	 * Restores an item from stored values; no argument is checked, so nulls are kept as passed.
	 */
	public BaseJournalItem(UuidEntityId entityJournalItemId, long timestamp,
	                       LifeCycleOperationType lifeCycleOperationType, JournalItemSyncStatus syncStatus) {
		this.entityJournalItemId = entityJournalItemId;
		this.timestamp = timestamp;
		this.lifeCycleOperationType = lifeCycleOperationType;
		this.syncStatus = syncStatus;
	}

	public BaseJournalItem(long timestamp, LifeCycleOperationType lifeCycleOperationType) {
		this.entityJournalItemId = EntityId.createRandomEntityId(UuidEntityId.class);
		this.timestamp = timestamp;
		this.lifeCycleOperationType = lifeCycleOperationType;
		this.syncStatus = JournalItemSyncStatus.NEW;
	}

	public JournalItemSyncStatus getSyncStatus() {
		return syncStatus;
	}

	public void setSyncStatus(JournalItemSyncStatus syncStatus) {
		this.syncStatus = syncStatus;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public LifeCycleOperationType getLifeCycleOperationType() {
		return lifeCycleOperationType;
	}

	public UuidEntityId getEntityJournalItemId() {
		return entityJournalItemId;
	}

	/**
	 * Declared final so every subclass keeps id-only identity; entity or relationship payloads
	 * play no part.
	 */
	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof BaseJournalItem)) {
			return false;
		}
		BaseJournalItem that = (BaseJournalItem) o;
		return Objects.equals(entityJournalItemId, that.entityJournalItemId);
	}

	@Override
	public final int hashCode() {
		return Objects.hash(entityJournalItemId);
	}

	/**
	 * The argument must be a BaseJournalItem or the cast throws ClassCastException, and a null
	 * argument throws NullPointerException once its fields are read.
	 */
	@Override
	public boolean isValueEqual(Persistable o) {
		BaseJournalItem that = (BaseJournalItem) o;
		return timestamp == that.timestamp
			&& Objects.equals(entityJournalItemId, that.entityJournalItemId)
			&& lifeCycleOperationType == that.lifeCycleOperationType
			&& syncStatus == that.syncStatus;
	}

}
