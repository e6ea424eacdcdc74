/*
 * Guice module that binds the anomaly detection service, its configuration-status helper and the
 * application-delete callback to their implementations, and registers the stale anomaly purger as
 * a named scheduler timer task.
 */
package com.appdynamics.pi;

import com.appdynamics.pi.api.AnomalyDetectionService;
import com.appdynamics.pi.impl.AnomalyDetectionServiceImpl;
import com.appdynamics.pi.impl.util.AnomalyDetectionConfigUtil;
import com.appdynamics.pi.impl.util.AnomalyDetectionConfigUtilImpl;
import com.appdynamics.pi.lifecycle.handlers.AnomalyDetectionLifecycleCallbackHandler;
import com.appdynamics.pi.lifecycle.handlers.AnomalyDetectionLifecycleCallbackHandlerImpl;
import com.google.inject.AbstractModule;
import com.google.inject.name.Names;
import com.appdynamics.pi.impl.AnomalyPurgerTimerTask;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;

/**
 * Binds the anomaly detection services.
 */
public class AnomalyDetectionModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(AnomalyDetectionService.class).to(AnomalyDetectionServiceImpl.class);
        bind(AnomalyDetectionConfigUtil.class).to(AnomalyDetectionConfigUtilImpl.class);
        bind(AnomalyDetectionLifecycleCallbackHandler.class).to(AnomalyDetectionLifecycleCallbackHandlerImpl.class);
        // Binds the purger under ISchedulerTimerTask with the name "AnomalyPurgerTimerTask", which
        // is its simple class name.
        bindByName(ISchedulerTimerTask.class, AnomalyPurgerTimerTask.class);
    }

    /**
     * ControllerManagerBean injects its Guice-made timer tasks as ISchedulerTimerTask named by
     * their simple class name.
     */
    private <I, E extends I> void bindByName(final Class<I> itf, final Class<E> impl) {
        // The name annotation gives each task its own binding key, so several implementations can
        // share the ISchedulerTimerTask type without clashing.
        bind(itf).annotatedWith(Names.named(impl.getSimpleName())).to(impl);
    }
}
