/*
 * Guice singleton over password reset entities that adds, to the inherited JPADao operations, a
 * bulk delete of every entry belonging to one user.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.entity.PasswordResetEntity;

import javax.persistence.EntityManager;

/**
 * Data access object for password reset entries
 */
@Singleton
public class PasswordResetDao extends JPADao<Long, PasswordResetEntity> {

    public static final String DELETE_BY_USER_ID = "DELETE FROM PasswordResetEntity pre WHERE pre.userId = :userId";

    @Inject
    public PasswordResetDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    /**
     * The JPQL bulk delete runs straight against the database and returns the number of rows
     * removed. It neither loads the entities nor updates any already managed in the persistence
     * context.
     */
    public int purgeEntriesForUser(long userId) {
        return getEntityManager().createQuery(DELETE_BY_USER_ID).setParameter("userId", userId).executeUpdate();
    }
}
