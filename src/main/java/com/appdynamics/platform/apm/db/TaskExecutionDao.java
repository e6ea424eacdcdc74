/*
 * Finds the ids of task executions that ran on any of a set of machines.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.entity.TaskExecutionEntity;

import java.util.Collection;
import java.util.Set;

import javax.persistence.EntityManager;

public class TaskExecutionDao extends JPADao<Long, TaskExecutionEntity>{
	private static final String GET_IDS_FOR_MACHINE_IDS =
			"SELECT e.id FROM TaskExecutionEntity e WHERE e.machine.id IN ( :machineIds )";

	@Inject
	public TaskExecutionDao(Provider<EntityManager> emProvider) {
		super(emProvider);
	}

	/**
	 * Passes the query text, the id set and the name machineIds to the inherited
	 * findByIdInBatches; that name must match the :machineIds placeholder or binding fails.
	 */
	public Collection<Long> findAllByMachineIds(Set<Long> machineIds) {
		return findByIdInBatches(getEntityManager(), GET_IDS_FOR_MACHINE_IDS, machineIds, "machineIds");
	}
}
