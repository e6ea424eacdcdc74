/*
 * Guice wiring for SIM background processing: it installs the internal module, binds the
 * system-context helper and the task manager as singletons, and provides the named thread count
 * and the one shared task queue that SimBackgroundTaskManager injects by name. The queue is a
 * SharedBoundedArrayBlockingQueue sized from ISimBackgroundConfig.
 */
package com.appdynamics.controller.sim.background;

import com.appdynamics.controller.sim.internal.SimInternalModule;
import com.appdynamics.sim.controller.biz.authentication.ISimSystemContextHelper;
import com.appdynamics.sim.controller.biz.background.BackgroundTaskQueueItem;
import com.appdynamics.sim.controller.biz.background.ISimBackgroundConfig;
import com.appdynamics.sim.controller.biz.background.ISimBackgroundTaskManager;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;
import com.fenvetra.ee.util.logging.Slf4JLogger;

import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimBackgroundModule extends AbstractModule {
    private static final Logger log = LoggerFactory.getLogger(SimBackgroundModule.class);
    private static final Slf4JLogger LOGGER = new Slf4JLogger(log);
    /**
     * Passed to the queue so its bounds enforcer issues its 80 percent warning.
     */
    private static final boolean WARN_AT_80_PERCENT = true;

    @Override
    protected void configure() {
        install(new SimInternalModule());
        bind(ISimSystemContextHelper.class)
                .to(SimControllerSystemContextHelper.class)
                .in(Scopes.SINGLETON);
        bind(ISimBackgroundTaskManager.class)
                .to(SimBackgroundTaskManager.class)
                .in(Scopes.SINGLETON);
    }

    @Provides
    @Named(SimBackgroundTaskManager.NAME_POOL_THREAD_COUNT)
    Integer provideTaskManagerPoolThreadCount() {
        // Taken from ControllerFlags, not from ISimBackgroundConfig like the queue size.
        return ControllerFlags.getInstance().getSimBackgroundProcessorThreadCount();
    }



    /**
     * Singleton, so all injections of this name share one queue; the name must match the one the
     * task manager's constructor asks for.
     */
    @Provides
    @Singleton
    @Named(SimBackgroundTaskManager.NAME_BACKGROUND_QUEUE)
    Queue<BackgroundTaskQueueItem<?>> provideBackgroundTasksQueue(ISimBackgroundConfig config) {
        // The configured size becomes both the array capacity and the enforcer limit; a rejected
        // offer returns false and add throws, which queueTask catches and logs.
        SharedBoundedArrayBlockingQueue<BackgroundTaskQueueItem<?>> simBackgroundQueue = getBoundedConcurrentQueue(config.getSimBackgroundTaskQueueSize(),
                BoundsPolicy.SILENT_FAIL_BOUND_EXCEEDED);
        simBackgroundQueue.setILogger(LOGGER);
        simBackgroundQueue.setShouldIssue80PercentWarning(WARN_AT_80_PERCENT);
        return simBackgroundQueue;
    }

    /**
     * Factory seam for tests; the limit is passed as both array capacity and enforcer bound.
     */
    @VisibleForTesting
    SharedBoundedArrayBlockingQueue<BackgroundTaskQueueItem<?>> getBoundedConcurrentQueue(
            int upperLimit, BoundsPolicy policy) {
        return new SharedBoundedArrayBlockingQueue<BackgroundTaskQueueItem<?>>(upperLimit, policy);
    }
}
