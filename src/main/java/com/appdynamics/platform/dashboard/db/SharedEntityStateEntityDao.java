/*
 * Gives injected, singleton access to SharedEntityStateEntity rows through the operations
 * inherited from JPADao, with no queries of its own.
 */
package com.appdynamics.platform.dashboard.db;

import com.appdynamics.db.JPADao;
import com.appdynamics.platform.dashboard.entity.SharedEntityStateEntity;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javax.persistence.EntityManager;

@Singleton
public class SharedEntityStateEntityDao extends JPADao<Long, SharedEntityStateEntity> {

    @Inject
    SharedEntityStateEntityDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }
}
