package com.appdynamics.platform.apm.db;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.entity.AAppConfigEntity;

import javax.persistence.EntityManager;

/**
 * Data access methods for agent config placeholder needed to support querying appconfigs
 * by scope
 *
 * @param <E> Config entity type
 */
@Singleton
public class AppConfigUtilityDao<E extends AAppConfigEntity> {

    /**
     * A provider is kept instead of an EntityManager, so each get() call resolves the manager when
     * it is used rather than once at construction.
     */
    protected final Provider<EntityManager> emProvider;

    @Inject
    public AppConfigUtilityDao(Provider<EntityManager> emProvider) {
        this.emProvider = emProvider;
    }
}
