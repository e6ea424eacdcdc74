package com.appdynamics.ui.common.api.health;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntitySelectionType;
import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.Arrays;

/**
 * This class is the query object for a health evaluation.
 */
@UiCodeGen
@TSCodeGen(exclude=true)
public class HealthQuery {
	
	/**
	 *  Set the Application Id.
	 */
	private long applicationId;
	/**
	 * Set the Entity whose Health has to be determined.
	 */
	private EntityType entityType;
	/**
	 * Set how the entities are selected.
	 */
	private EntitySelectionType entitySelectionType ;
	/**
	* Ids of the entities of the {@linkplain #entityType} whose health has to be determined.
	*/
	private long[] entityIds;

	/**
	 * Defaults to 0 when never set.
	 */
	public long getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(long applicationId) {
		this.applicationId = applicationId;
	}

	public EntityType getEntityType() {
		return entityType;
	}

	public void setEntityType(EntityType entityType) {
		this.entityType = entityType;
	}

	/**
	 * The array is stored and returned as is, so a caller's later changes to it show through this
	 * query.
	 */
	public long[] getEntityIds() {
		return entityIds;
	}

	public void setEntityIds(long[] entityIds) {
		this.entityIds = entityIds;
	}

	public EntitySelectionType getEntitySelectionType() {
		return entitySelectionType;
	}

	public void setEntitySelectionType(EntitySelectionType entitySelectionType) {
		this.entitySelectionType = entitySelectionType;
	}

	@Override
	public String toString() {
		// Arrays.toString prints the ids themselves rather than the array reference, and prints
		// "null" when no ids were set.
		return "HealthQuery{" +
				"applicationId=" + applicationId +
				", entityType=" + entityType +
				", entitySelectionType=" + entitySelectionType +
				", entityIds=" + Arrays.toString(entityIds) +
				'}';
	}
}
