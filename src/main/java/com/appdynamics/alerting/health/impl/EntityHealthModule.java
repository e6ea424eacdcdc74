package com.appdynamics.alerting.health.impl;

import com.appdynamics.alerting.health.api.EntityHealthManager;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.name.Names;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;

import javax.sql.DataSource;

/**
 * Binds the entity health services, which keep entity health in the given controller DataSource.
 */
public class EntityHealthModule extends AbstractModule {

    static final String ENTITY_HEALTH_DATA_SOURCE = "EntityHealth";

    private final DataSource dataSource;

    public EntityHealthModule(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    protected void configure() {
        bind(DataSource.class).annotatedWith(Names.named(ENTITY_HEALTH_DATA_SOURCE)).toInstance(dataSource);
        bind(EntityHealthManager.class).to(EntityHealthManagerImpl.class).in(Singleton.class);
        bindByName(ISchedulerTimerTask.class, EntityHealthPurgerTimerTask.class);
    }

    /**
     * ControllerManagerBean injects its Guice-made timer tasks as ISchedulerTimerTask named by
     * their simple class name.
     */
    private <I, E extends I> void bindByName(final Class<I> itf, final Class<E> impl) {
        bind(itf).annotatedWith(Names.named(impl.getSimpleName())).to(impl);
    }
}
