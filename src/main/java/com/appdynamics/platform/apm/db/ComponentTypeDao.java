/*
 * Guice singleton DAO for component type entities that adds nothing to JPADao beyond injecting its
 * EntityManager provider.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.entity.ComponentTypeEntity;

import javax.persistence.EntityManager;

@Singleton
public class ComponentTypeDao extends JPADao<Long, ComponentTypeEntity> {

    @Inject
    public ComponentTypeDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }
}
