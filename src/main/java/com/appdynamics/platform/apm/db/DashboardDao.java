/*
 * Gives dashboard entities the generic Long-keyed JPA access of its base class, with the entity
 * manager obtained through the injected provider.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.appdynamics.platform.dashboard.entity.DashboardEntity;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import javax.persistence.EntityManager;

@Singleton
public class DashboardDao extends JPADao<Long, DashboardEntity> {

    @Inject
    public DashboardDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

}
