/*
 * Finds the ids of task snapshots that belong to any of a set of applications.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.entity.TaskSnapshotEntity;

import java.util.Collection;
import java.util.Set;

import javax.persistence.EntityManager;

public class TaskSnapshotDao extends JPADao<Long, TaskSnapshotEntity>{
	private static final String GET_IDS_FOR_APP_IDS =
			"SELECT e.id FROM TaskSnapshotEntity e WHERE e.application.id IN ( :appIds )";

	@Inject
	public TaskSnapshotDao(Provider<EntityManager> emProvider) {
		super(emProvider);
	}

	/**
	 * Passes the query text, the id set and the name appIds to the inherited findByIdInBatches;
	 * that name must match the :appIds placeholder in the query.
	 */
	public Collection<Long> findAllByApplicationIds(Set<Long> appIds) {
		return findByIdInBatches(getEntityManager(), GET_IDS_FOR_APP_IDS, appIds, "appIds");
	}
}
