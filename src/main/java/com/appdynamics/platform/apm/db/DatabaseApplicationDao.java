/*
 * Binds the shared application access logic of its base class to database application entities,
 * adding no queries of its own, as one injected instance.
 */
package com.appdynamics.platform.apm.db;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.entity.DatabaseApplicationEntity;

import javax.persistence.EntityManager;

@Singleton
public class DatabaseApplicationDao extends BaseApplicationDao<DatabaseApplicationEntity> {

    @Inject
    public DatabaseApplicationDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

}
