/*
 * Builds one process-wide asynchronous Guava event bus whose subscribers run on an executor
 * registered under the key "push-notification", sized from controller flags. Callers get the
 * single instance, register objects that have @Subscribe methods, and post events. The bus then
 * hands each event to the matching methods on executor threads, not on the posting thread.
 */
package com.fenvetra.ee.controller.beans.mobile.event;

import com.appdynamics.platform.services.threads.ExecutorConfig;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.EventBus;
import com.fenvetra.ee.controller.beans.ControllerFlags;

/**
 * This is the custom event bus for push notification service.
 */
public class PushNotificationDataBusService
{
    private final EventBus eventBus;
    /**
     * Built during class initialization, so the thread pool and queue sizes are read from the
     * flags once and later flag changes do not resize the bus.
     */
    private static final PushNotificationDataBusService INSTANCE = new PushNotificationDataBusService(
            ControllerFlags.getInstance().getPushNotificationEventBusThreadPoolSize(),
            ControllerFlags.getInstance().getPushNotificationEventBusQueueSize());

    private PushNotificationDataBusService(int threadPoolSize, int queueSize)
    {
        ExecutorRegistry executorRegistry = ExecutorRegistry.getInstance();
        // Registration must come before the getExecutor call below, which looks up the same
        // "push-notification" key to supply the bus's threads.
        executorRegistry.registerExecutorIfAbsent("push-notification",
                ExecutorConfig.builder()
                        .threadLimits(threadPoolSize)
                        .keepAliveTime(5L)
                        .queueCapacity(queueSize)
                        .build());
        // AsyncEventBus runs subscriber work on this executor, so postEvent returns without
        // waiting for any subscriber to finish.
        this.eventBus = new AsyncEventBus(executorRegistry.getExecutor("push-notification"));
    }

    public static PushNotificationDataBusService getInstance()
    {
        return INSTANCE;
    }

    public void registerSubscriber(Object subscriber)
    {
        this.eventBus.register(subscriber);
    }

    public void unRegisterSubscriber(Object subscriber)
    {
        this.eventBus.unregister(subscriber);
    }

    public void postEvent(Object event)
    {
        // Delivery goes to every registered @Subscribe method whose parameter type accepts the
        // event's class; an event nobody subscribes to is wrapped by Guava as a DeadEvent.
        this.eventBus.post(event);
    }
}
