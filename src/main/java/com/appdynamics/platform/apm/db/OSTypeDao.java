/*
 * Inherits every operation from JPADao, keyed by Long, and only hands Guice's entity-manager
 * provider to the superclass; it adds no queries of its own.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.entity.OSTypeEntity;

import javax.persistence.EntityManager;

/**
 * Data Access Object for OSTypeEntity.
 */
public class OSTypeDao extends JPADao<Long, OSTypeEntity> {

    @Inject
    public OSTypeDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }
}
