/*
 * Every send path funnels into send, which checks isEnabled and then serializes one event map as a
 * JSON line on the events logger. The current-account path looks up the account and user and falls
 * back to 0 for either when lookup fails; the system path reports configuration values under
 * account and user 0; the API path wraps the API name and response time as properties and goes
 * through the current-account path. The tracking key is read lazily from configuration and cached
 * in a volatile field until resetAnalytics clears it; shutdown is one-way.
 */
package com.appdynamics.trackingservice.impl;

import com.appdynamics.trackingservice.api.ControllerTrackingService;
import com.appdynamics.trackingservice.api.PublicAPI;
import com.appdynamics.trackingservice.api.TrackingService;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.entity.UserEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backend usage tracking. While "backend.usage.tracking.enabled" is true and a tracking key is
 * set, each usage event is written as one JSON line to the "com.appdynamics.trackingservice.EVENTS"
 * log; nothing is sent off this machine.
 */
@Singleton
public class UsageTrackingServiceImpl implements TrackingService, ControllerTrackingService {

    private static final Logger LOGGER = LoggerFactory.getLogger(UsageTrackingServiceImpl.class);
    private static final Logger EVENTS = LoggerFactory.getLogger("com.appdynamics.trackingservice.EVENTS");

    static final String SYSTEM_EVENT = "state_of_system";
    static final String API_EVENT = "Public API Called";

    private final IConfigurationManagerInternal configurationManager;
    private final IUserAccountManager userAccountManager;
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Volatile so a reset or a fresh read on one thread is seen by the next event on any thread.
     */
    private volatile String trackingKey;
    /**
     * Never set back to false, so after shutdown no event is written for the life of this
     * instance.
     */
    private volatile boolean shutdown;

    @Inject
    public UsageTrackingServiceImpl(IConfigurationManagerInternal configurationManager, IUserAccountManager userAccountManager) {
        this.configurationManager = configurationManager;
        this.userAccountManager = userAccountManager;
    }

    @Override
    public void shutdown() {
        shutdown = true;
        LOGGER.info("Usage tracking stopped");
    }

    /**
     * Drops the tracking key read so far; the next event reads it again.
     */
    @Override
    public void resetAnalytics() {
        trackingKey = null;
    }

    @Override
    public void sendTrackEventWithCurrentAccountAndIdentity(String eventName, Map<String, String> eventProperties) {
        // Defaults used when lookup throws; an account found before a failed user lookup is kept,
        // since accountId is assigned first.
        long accountId = 0;
        long userId = 0;
        try {
            accountId = userAccountManager.getCurrentAccountId();
            UserEntity user = userAccountManager.getCurrentUser();
            // A user without an id leaves userId at 0.
            if (user != null && user.getId() != null) {
                userId = user.getId();
            }
        } catch (Exception e) {
            LOGGER.debug("No current account or user for usage event {}", eventName, e);
        }
        sendTrackEventWithAccountAndIdentity(eventName, eventProperties, accountId, userId);
    }

    @Override
    public void sendSystemEvents() {
        Map<String, String> properties = new HashMap<>();
        // Values go in as returned; a null value is kept and written as a JSON null.
        properties.put("controllerVersion", configurationManager.getSchemaVersion());
        properties.put("serverId", configurationManager.getServerId());
        properties.put("vendorId", configurationManager.getVendorId());
        properties.put("performanceProfile", configurationManager.getPerformanceProfile());
        send(SYSTEM_EVENT, properties, 0, 0);
    }

    @Override
    public void sendTrackEventWithAccountAndIdentity(String eventName, Map<String, String> eventProperties, long accountId, long userId) {
        send(eventName, eventProperties, accountId, userId);
    }

    @Override
    public void sendAPIEvents(PublicAPI api, long responseTimeInMillis) {
        Map<String, String> properties = new HashMap<>();
        properties.put("api", api.getName());
        // Converted to text because event properties map strings to strings, e.g. 250 ms becomes
        // "250".
        properties.put("responseTimeInMillis", Long.toString(responseTimeInMillis));
        sendTrackEventWithCurrentAccountAndIdentity(API_EVENT, properties);
    }

    private boolean isEnabled() {
        // The enabled flag is checked on every event before the key, so turning it off takes
        // effect without a reset.
        if (shutdown || !configurationManager.isBackendUsageTrackingEnabled()) {
            return false;
        }
        String key = trackingKey;
        // A null key is not cached and is read again on the next event; any non-null key, even an
        // empty one, stays until resetAnalytics.
        if (key == null) {
            key = configurationManager.getBackendUsageTrackingApiKey();
            trackingKey = key;
        }
        return key != null && !key.isEmpty();
    }

    private void send(String eventName, Map<String, String> eventProperties, long accountId, long userId) {
        if (!isEnabled()) {
            return;
        }
        // LinkedHashMap keeps insertion order, so each JSON line lists event, time, serverId,
        // accountId, userId and properties in that order.
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("event", eventName);
        event.put("time", ClockUtils.getCurrentTime());
        event.put("serverId", configurationManager.getServerId());
        event.put("accountId", accountId);
        event.put("userId", userId);
        event.put("properties", eventProperties);
        try {
            EVENTS.info(objectMapper.writeValueAsString(event));
        } catch (JsonProcessingException e) {
            LOGGER.warn("Failed to write usage event {}", eventName, e);
        }
    }
}
