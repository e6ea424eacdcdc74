/*
 * Holds settings as strings in a concurrent map seeded by the constructor. A Guava event bus
 * delivers change events that add, replace or remove entries. The typed getters parse the current
 * value on each call, so a change applies from the next call.
 */
package com.appdynamics.eventsvc.shared;

import com.appdynamics.eventsvc.shared.hot.updatable.config.EventServiceConfigurationChangeEvent;
import com.google.common.eventbus.Subscribe;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Event service settings, read from the properties the service was built with and updated by
 * configuration change events.
 */
public class EventServiceConfigurationManager {

    public static final String MAX_ASYNC_CONNECTIONS = "eventsvc.async.max.connections";
    public static final String ASYNC_CONNECT_TIMEOUT_MS = "eventsvc.async.connect.timeout.ms";
    public static final String ASYNC_CONNECT_REQUEST_TIMEOUT_MS = "eventsvc.async.connect.request.timeout.ms";
    public static final String ASYNC_SOCKET_TIMEOUT_MS = "eventsvc.async.socket.timeout.ms";
    public static final String SHUTDOWN_TIMEOUT_SECONDS = "eventsvc.controller.shutdown.await.termination.seconds";

    private final Map<String, String> properties = new ConcurrentHashMap<>();

    /**
     * Null keys and values are skipped because ConcurrentHashMap rejects them; a null map leaves
     * every getter on its default.
     */
    public EventServiceConfigurationManager(Map<String, String> initialProperties) {
        if (initialProperties != null) {
            for (Map.Entry<String, String> entry : initialProperties.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    properties.put(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * Called by a Guava EventBus this object is registered on; an event with a null name is
     * ignored.
     */
    @Subscribe
    public void onConfigurationChange(EventServiceConfigurationChangeEvent event) {
        if (event.getName() == null) {
            return;
        }
        // A null value removes the setting, so the typed getters fall back to their defaults.
        if (event.getValue() == null) {
            properties.remove(event.getName());
        } else {
            properties.put(event.getName(), event.getValue());
        }
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public int getMaxAsyncConnections() {
        return getInt(MAX_ASYNC_CONNECTIONS, 20);
    }

    public int getAsyncConnectTimeoutMilliseconds() {
        return getInt(ASYNC_CONNECT_TIMEOUT_MS, 5000);
    }

    public int getAsyncConnectRequestTimeoutMilliseconds() {
        return getInt(ASYNC_CONNECT_REQUEST_TIMEOUT_MS, 5000);
    }

    public int getAsyncSocketTimeoutMilliseconds() {
        return getInt(ASYNC_SOCKET_TIMEOUT_MS, 30000);
    }

    public int getAwaitTerminationTimeoutSecondsForControllerShutdown() {
        return getInt(SHUTDOWN_TIMEOUT_SECONDS, 30);
    }

    /**
     * The value is trimmed and then parsed: " 50 " gives 50, while a missing value or text such as
     * "fifty" gives the default.
     */
    private int getInt(String name, int defaultValue) {
        String value = properties.get(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
