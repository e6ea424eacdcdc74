/*
 * Gives generic JPA access to RuleScheduleEntity rows keyed by Long, adding nothing to the JPADao
 * base built from the injected EntityManager provider.
 */
package com.appdynamics.platform.alerting.healthrules.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.entity.RuleScheduleEntity;

import javax.persistence.EntityManager;

public class RuleScheduleDao extends JPADao<Long, RuleScheduleEntity> {

    @Inject
    public RuleScheduleDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

}
