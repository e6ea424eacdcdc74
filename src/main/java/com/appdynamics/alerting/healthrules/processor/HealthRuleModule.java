package com.appdynamics.alerting.healthrules.processor;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.name.Names;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;

/**
 * Binds the health rule processing services.
 */
public class HealthRuleModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(HealthRuleProcessor.class).to(HealthRuleProcessorImpl.class).in(Singleton.class);
        bindByName(ISchedulerTimerTask.class, HealthRuleProcessorTimerTask.class);
    }

    /**
     * ControllerManagerBean injects its Guice-made timer tasks as ISchedulerTimerTask named by
     * their simple class name.
     */
    private <I, E extends I> void bindByName(final Class<I> itf, final Class<E> impl) {
        bind(itf).annotatedWith(Names.named(impl.getSimpleName())).to(impl);
    }
}
