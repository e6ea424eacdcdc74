/*
 * Keeps purger records looked up by name, and lets callers change one through a callback that
 * creates the record when none exists yet.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.entity.PurgerEntity;

import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;

@Singleton
public class EntityPurgerDao extends JPADao<Long, PurgerEntity> {

    private final static String FIND_PURGER_BY_NAME =
            "SELECT e FROM PurgerEntity e WHERE e.name = :name";

    @Inject
    public EntityPurgerDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    /**
     * Returns null instead of throwing when no row has the name. More than one match makes
     * getSingleResult raise NonUniqueResultException, which is not caught here.
     */
    public PurgerEntity findByName(String name) {
        try {
            return (PurgerEntity) emProvider.get().createQuery(FIND_PURGER_BY_NAME)
                    .setParameter("name", name).getSingleResult();
        } catch (NoResultException ex) {
            return null;
        }
    }

    public void updatePurger(String purgerName, Function<PurgerEntity, Void> updateTask) {
        PurgerEntity purgerEntity = findByName(purgerName);
        if (purgerEntity == null) {
            purgerEntity = new PurgerEntity();
            // The task fills the new entity before create persists it, so fields the task sets are
            // present at insert time. Its Void result is ignored.
            updateTask.apply(purgerEntity);
            this.create(purgerEntity);
        } else {
            updateTask.apply(purgerEntity);
            this.update(purgerEntity);
        }
    }
}
