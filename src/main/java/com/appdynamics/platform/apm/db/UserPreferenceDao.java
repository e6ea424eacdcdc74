/*
 * Lists the ids of the user preferences owned by one user, using JPQL on the base class's entity
 * manager.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.entity.UserPreferenceEntity;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;

@Singleton
public class UserPreferenceDao extends JPADao<Long, UserPreferenceEntity> {
    private static final String FIND_USER_PREFERENCE_ID_FOR_USER_IDS = "select e.id from UserPreferenceEntity e where e.owner.id = :userId";

    @Inject
    public UserPreferenceDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }


    /**
     * Runs without flushing first and with Hibernate query caching, so preferences added but not
     * yet flushed in this transaction may be absent. An unknown user gives an empty list.
     */
    public List<Long> getAllUserPreferenceIdsForUserById(Long userId) {
        return getEntityManager()
                .createQuery(FIND_USER_PREFERENCE_ID_FOR_USER_IDS, Long.class)
                .setParameter("userId", userId)
                .setFlushMode(FlushModeType.COMMIT)
                .setHint("org.hibernate.cacheable", true)
                .getResultList();
    }
}
