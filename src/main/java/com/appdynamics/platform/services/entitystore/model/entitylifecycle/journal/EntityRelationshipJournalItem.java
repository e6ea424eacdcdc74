/*
 * Journals one change to a relationship between two entities, wrapping an EntityRelationshipItem
 * alongside the base id, timestamp, operation and status. It can be restored with all values, or
 * created fresh with a random id and NEW status. Value comparison checks the base fields first and
 * only then delegates to the relationship item's own isValueEqual.
 */
package com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal;

import com.appdynamics.platform.services.entitystore.model.entitylifecycle.LifeCycleOperationType;
import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.relationship.EntityRelationshipItem;

public class EntityRelationshipJournalItem extends BaseJournalItem {
	private final EntityRelationshipItem entityRelationshipItem;

	public EntityRelationshipJournalItem(UuidEntityId entityJournalItemId, long timestamp,
	                                     LifeCycleOperationType lifeCycleOperationType, JournalItemSyncStatus syncStatus,
	                                     EntityRelationshipItem entityRelationshipItem) {
		super(entityJournalItemId, timestamp, lifeCycleOperationType, syncStatus);
		this.entityRelationshipItem = entityRelationshipItem;
	}

	public EntityRelationshipJournalItem(long timestamp, LifeCycleOperationType lifeCycleOperationType,
	                                     EntityRelationshipItem entityRelationshipItem) {
		super(timestamp, lifeCycleOperationType);
		this.entityRelationshipItem = entityRelationshipItem;
	}

	public EntityRelationshipItem getEntityRelationshipItem() {
		return entityRelationshipItem;
	}

	/**
	 * The cast runs first, so the argument must be an EntityRelationshipJournalItem. The
	 * relationship items are compared only when the base fields match, and a base mismatch returns
	 * false without reading entityRelationshipItem.
	 */
	@Override
	public boolean isValueEqual(Persistable o) {
		boolean result = false;
		EntityRelationshipJournalItem that = (EntityRelationshipJournalItem) o;
		if (super.isValueEqual(o)) {
			result = entityRelationshipItem.isValueEqual(that.entityRelationshipItem);
		}
		return result;
	}

	/**
	 * Builds the text from the relationship type and the toString of the left and right entities,
	 * so the wrapped item and both of its ends must be non-null.
	 */
	@Override
	public String toString() {
		return entityRelationshipItem.getRelationshipType().toString()
			+ "[lhs: "
			+ entityRelationshipItem.getLhsEntity().toString()
			+ "][rhs"
			+ entityRelationshipItem.getRhsEntity().toString()
			+ "]";
	}
}
