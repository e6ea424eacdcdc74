/*
 * Guice module that wires the metric purger. It generates the PurgerStepFactory implementation and
 * gathers the stale-expression providers into one injectable set, which MetricPurgerManager
 * receives as Set<IStaleMetricExpressionsToPurge>. It also binds the purger timer and caches.
 */
package com.appdynamics.metric.purger;

import com.appdynamics.platform.services.threads.ScheduledTimer;
import com.appdynamics.purger.PurgerMetricIdCache;
import com.appdynamics.purger.StaleEntityPurgerTimer;
import com.appdynamics.purger.jmx.JmxTimeStampUpdateCache;
import com.appdynamics.purger.jmx.JmxTimeStampUpdateTimerTask;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;

public class EntityPurgerModule extends AbstractModule {

    @Override
    public void configure() {

        // Assisted inject generates PurgerStepFactory at runtime, and each create method's
        // arguments, told apart by their @Assisted names, reach the matching step constructor
        // parameters.
        install(new FactoryModuleBuilder().build(PurgerStepFactory.class));

        // Only the providers added to this set are consulted by
        // MetricPurgerManager.getAllPurgeStrategies.
        Multibinder<IStaleMetricExpressionsToPurge> stalemetricExpressionsToPurgeMultiBinder = Multibinder.newSetBinder(binder(),IStaleMetricExpressionsToPurge.class);
        stalemetricExpressionsToPurgeMultiBinder.addBinding().to(JmxStaleMetricExpressionsToPurge.class);
        stalemetricExpressionsToPurgeMultiBinder.addBinding().to(SimStaleMetricExpressionsToPurge.class);

        // Singleton scope makes every injection point share one timer and one instance of each
        // cache.
        binder().bind(ScheduledTimer.class).to(StaleEntityPurgerTimer.class).in(Scopes.SINGLETON);
        binder().bind(PurgerMetricIdCache.class).in(Scopes.SINGLETON);
        binder().bind(JmxTimeStampUpdateCache.class).in(Scopes.SINGLETON);
        bindByName(ISchedulerTimerTask.class, JmxTimeStampUpdateTimerTask.class);
    }

    private <I, E extends I> void bindByName(final Class<I> itf, final Class<E> impl) {
        final String name = impl.getSimpleName();
        bind(itf).annotatedWith(Names.named(name)).to(impl);
    }

}
