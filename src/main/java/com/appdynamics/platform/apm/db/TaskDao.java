/*
 * Finds the ids of tasks that belong to any of a set of accounts.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.entity.TaskEntity;

import java.util.Collection;
import java.util.Set;

import javax.persistence.EntityManager;

public class TaskDao extends JPADao<Long, TaskEntity>{
	private static final String GET_IDS_FOR_ACCOUNT_IDS =
			"SELECT e.id FROM TaskEntity e WHERE e.account.id IN ( :accountIds )";

	@Inject
	public TaskDao(Provider<EntityManager> emProvider) {
		super(emProvider);
	}

	/**
	 * Passes the query text, the id set and the name accountIds to the inherited
	 * findByIdInBatches; the name must match the :accountIds placeholder in the query.
	 */
	public Collection<Long> findAllByAccountIds(Set<Long> accountIds) {
		return findByIdInBatches(getEntityManager(), GET_IDS_FOR_ACCOUNT_IDS, accountIds, "accountIds");
	}
}
