/*
 * Guice singleton giving JPA access to Jira OAuth configuration entities keyed by Long; every
 * operation comes from JPADao, and this class only supplies the entity-manager provider.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.entity.JiraOauthConfigEntity;

import javax.persistence.EntityManager;

@Singleton
public class JiraOauthConfigDao extends JPADao<Long, JiraOauthConfigEntity> {
    @Inject
    public JiraOauthConfigDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }
}
