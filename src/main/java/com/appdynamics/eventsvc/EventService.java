package com.appdynamics.eventsvc;

import com.appdynamics.eventsvc.shared.EventServiceAccountManager;
import com.appdynamics.eventsvc.shared.EventServiceConfigurationManager;
import com.appdynamics.eventsvc.shared.EventServiceException;
import com.google.common.eventbus.EventBus;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Entry point of the event service client: one instance per controller, created by
 * {@link #build(Map)}. Configuration changes are posted on a shared bus.
 */
public final class EventService {

    private static final Logger LOGGER = Logger.getLogger(EventService.class.getName());
    private static final EventBus EVENT_BUS = new EventBus("eventsvc");

    private static volatile EventService instance;

    private final EventServiceConfigurationManager configurationManager;
    private final EventServiceAccountManager accountManager;
    private final EventDataHandler eventDataHandler;
    private final RequestSegmentDataHandler requestSegmentDataHandler;

    private EventService(Map<String, String> properties, EventDataHandler eventDataHandler,
                         RequestSegmentDataHandler requestSegmentDataHandler) {
        this.configurationManager = new EventServiceConfigurationManager(properties);
        this.accountManager = new EventServiceAccountManager();
        this.eventDataHandler = eventDataHandler;
        this.requestSegmentDataHandler = requestSegmentDataHandler;
    }

    /**
     * Creates the instance from the given properties and the handlers of the event service client
     * on the class path. A second call replaces the first instance.
     *
     * @throws EventServiceException when no client handlers are available
     */
    public static synchronized EventService build(Map<String, String> properties) throws EventServiceException {
        EventDataHandler eventDataHandler = load(EventDataHandler.class);
        RequestSegmentDataHandler requestSegmentDataHandler = load(RequestSegmentDataHandler.class);
        EventService service = new EventService(properties, eventDataHandler, requestSegmentDataHandler);
        if (instance != null) {
            EVENT_BUS.unregister(instance.configurationManager);
        }
        EVENT_BUS.register(service.configurationManager);
        instance = service;
        return service;
    }

    private static <T> T load(Class<T> type) throws EventServiceException {
        Iterator<T> it = ServiceLoader.load(type, EventService.class.getClassLoader()).iterator();
        if (!it.hasNext()) {
            throw new EventServiceException("No " + type.getSimpleName() + " implementation available");
        }
        return it.next();
    }

    /**
     * @throws IllegalStateException when the service was not built
     */
    public static EventService getInstance() {
        EventService service = instance;
        if (service == null) {
            throw new IllegalStateException("Event service is not initialized");
        }
        return service;
    }

    public static EventBus getEventBus() {
        return EVENT_BUS;
    }

    public EventServiceConfigurationManager getEventServiceConfigurationManager() {
        return configurationManager;
    }

    public EventServiceAccountManager getEventServiceAccountManager() {
        return accountManager;
    }

    public EventDataHandler getEventDataHandler() {
        return eventDataHandler;
    }

    public RequestSegmentDataHandler getRequestSegmentDataHandler() {
        return requestSegmentDataHandler;
    }

    /**
     * Registers the account's event types with the event service and records the account as
     * registered.
     */
    public void registerEventTypes(String globalAccountName, String accessKey) throws EventServiceException {
        eventDataHandler.registerEventTypes(globalAccountName, accessKey);
        accountManager.registerAccount(globalAccountName);
    }

    /**
     * Stops the handlers, waiting at most the given time for each; the instance is discarded.
     */
    public void shutdownAndAwaitTermination(int timeout, TimeUnit unit) {
        try {
            eventDataHandler.shutdown(timeout, unit);
            requestSegmentDataHandler.shutdown(timeout, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            LOGGER.log(Level.WARNING, "Interrupted while stopping the event service", e);
        } finally {
            synchronized (EventService.class) {
                EVENT_BUS.unregister(configurationManager);
                if (instance == this) {
                    instance = null;
                }
            }
        }
    }
}
