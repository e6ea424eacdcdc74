/*
 * Guice module that supplies one shared scheduled executor named notification-reducer, registered
 * through the executor registry with a core thread count taken from controller flags.
 */
package com.fenvetra.ee.controller.beans.mobile;

import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.appdynamics.platform.services.threads.SchedulerConfig;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.ControllerFlags;

import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Named;

public class MobileDeviceModule extends AbstractModule {
    @Provides
    @Singleton
    @Named("notification-reducer")
    public ScheduledExecutorService provideExecutorServiceForPushNotification(ExecutorRegistry executorRegistry) {
        // Because of @Singleton, Guice runs this once per injector, so the pool size flag is read
        // only when the executor is first provided.
        return executorRegistry.registerSchedulerIfAbsent("notification-reducer", SchedulerConfig.builder()
                .coreThreads(ControllerFlags.getInstance().getPushNotificationReducerThreadPoolSize()).build()).get();
    }

    @Override
    protected void configure() {

    }
}
