/*
 * JPA access to machine descriptor entities keyed by Long, all through inherited JPADao
 * operations; with no scope annotation, Guice's default of a new instance per injection applies
 * unless a binding sets one.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.entity.MachineDescriptorEntity;

import javax.persistence.EntityManager;

public class MachineDescriptorDao extends JPADao<Long, MachineDescriptorEntity> {

    @Inject
    public MachineDescriptorDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }
}
