/*
 * Journals one entity change, holding either the full entity or, in the reference-only
 * constructors, a null entity plus its reference. The constructors that take an entity derive the
 * reference from it, so that entity must not be null. Value comparison adds the entity to the base
 * fields.
 */
package com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal;

import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.LifeCycleOperationType;
import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;

import java.util.Objects;

/**
 * Journal entity update, creation or deletion. A deletion carries only the entity reference.
 */
public class EntityJournalItem extends BaseJournalItem {
	private final Entity<?, ?> entity;
	private final EntityReference<?> entityReference;

	public EntityJournalItem(UuidEntityId entityJournalItemId, long timestamp,
	                         LifeCycleOperationType lifeCycleOperationType, JournalItemSyncStatus syncStatus,
	                         Entity<?, ?> entity) {
		super(entityJournalItemId, timestamp, lifeCycleOperationType, syncStatus);
		this.entity = entity;
		this.entityReference = entity.getEntityReference();
	}

	/**
	 * Restores a reference-only item with whatever operation is passed, unlike the short reference
	 * constructor, which forces DELETE.
	 */
	public EntityJournalItem(UuidEntityId entityJournalItemId, long timestamp,
	                         LifeCycleOperationType lifeCycleOperationType, JournalItemSyncStatus syncStatus,
	                         EntityReference<?> entityReference) {
		super(entityJournalItemId, timestamp, lifeCycleOperationType, syncStatus);
		this.entity = null;
		this.entityReference = entityReference;
	}

	public EntityJournalItem(long timestamp, LifeCycleOperationType lifeCycleOperationType, Entity<?, ?> entity) {
		super(timestamp, lifeCycleOperationType);
		this.entity = entity;
		this.entityReference = entity.getEntityReference();
	}

	/**
	 * Creates a new item whose operation is always DELETE, with a random id and status NEW from
	 * the base constructor.
	 */
	public EntityJournalItem(long timestamp, EntityReference<?> entityReference) {
		super(timestamp, LifeCycleOperationType.DELETE);
		this.entity = null;
		this.entityReference = entityReference;
	}

	public Entity<?, ?> getEntity() {
		return entity;
	}

	public EntityReference<?> getEntityReference() {
		return entityReference;
	}

	/**
	 * Casts the argument, so any other subtype throws ClassCastException. Two reference-only items
	 * count their entities as equal because both are null.
	 */
	@Override
	public boolean isValueEqual(Persistable o) {
		EntityJournalItem that = (EntityJournalItem) o;
		return super.isValueEqual(that)
			&& Objects.equals(entity, that.entity);
	}

}
