/*
 * Lists the ids of the selected user preferences owned by one user, using JPQL through the entity
 * manager from the JPADao base.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.entity.SelectedUserPreferenceEntity;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;

@Singleton
public class SelectedUserPreferenceDao extends JPADao<Long, SelectedUserPreferenceEntity> {
    private static final String FIND_SELECTED_USER_PREFERENCE_ID_FOR_USER_IDS = "select e.id from SelectedUserPreferenceEntity e where e.owner.id = :userId";

    @Inject
    public SelectedUserPreferenceDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }


    /**
     * The query runs without flushing first and with Hibernate query caching, so unflushed
     * preferences from the current transaction may not be returned. An unknown user yields an
     * empty list.
     */
    public List<Long> getAllSelectedUserPreferenceIdsForUserById(long userId) {
        return getEntityManager()
                .createQuery(FIND_SELECTED_USER_PREFERENCE_ID_FOR_USER_IDS, Long.class)
                .setParameter("userId", userId)
                .setFlushMode(FlushModeType.COMMIT)
                .setHint("org.hibernate.cacheable", true)
                .getResultList();
    }
}
