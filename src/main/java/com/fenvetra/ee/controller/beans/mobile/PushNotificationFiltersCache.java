/*
 * Keeps a process-wide, in-memory map from an (application id, event type) pair to the set of
 * device ids that should be notified, with a size limit and expiry after inactivity. Callers read
 * through getDevicesToNotify, which returns null on a miss, or through loadDevicesToNotify, which
 * fills a miss from a supplied loader. Device filter changes and device deletions edit only sets
 * that are already cached, adding or removing one device id in place. Application deletion drops
 * the entries for every event type of each given app id.
 */
package com.fenvetra.ee.controller.beans.mobile;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.beans.ControllerFlags;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PushNotificationFiltersCache {

    private static final Logger logger = Logger.getLogger(PushNotificationFiltersCache.class.getName());

    /**
     * The value sets are stored as the loader returned them and then edited in place by the update
     * and deletion methods, so callers holding a returned set see those edits.
     */
    private final Cache<ApplicationEventType, Set<String>> applicationEventTypesVsDevices;

    /**
     * Created eagerly when the class loads, so the constructor's ControllerFlags reads happen at
     * that moment.
     */
    private static final PushNotificationFiltersCache INSTANCE = new PushNotificationFiltersCache();

    public static PushNotificationFiltersCache getInstance() {
        return INSTANCE;
    }

    private PushNotificationFiltersCache() {
        // An entry is removed after the configured number of hours with no read or write, and
        // entries are evicted once the configured entry count is reached.
        this.applicationEventTypesVsDevices = CacheBuilder.newBuilder()
                .expireAfterAccess(ControllerFlags.getInstance().getPushNotificationFiltersCacheExpirationInHours(), TimeUnit.HOURS)
                .maximumSize(ControllerFlags.getInstance().getPushNotificationFiltersCacheSize())
                .build();
    }

    /**
     * A miss returns null rather than an empty set, so callers can tell "not loaded yet" apart
     * from "loaded, no devices"; a hit returns the cached set itself.
     */
    public Set<String> getDevicesToNotify (long appId, EventType eventType) {

        ApplicationEventType appEventType = new ApplicationEventType(appId, eventType);
        Set<String> devices = this.applicationEventTypesVsDevices.getIfPresent(appEventType);

        if (devices != null) {
            return devices;
        }
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Cache not initialized for " + appEventType);
        }
        return null;
    }

    /**
     * The getIfPresent check keeps the loader out of the hit path, and Guava's get runs the loader
     * only when the entry is still missing. If the loader throws or returns null, the result is an
     * empty set that is not stored, so the next call tries the loader again.
     */
    public Set<String> loadDevicesToNotify(long appId, EventType eventType, Callable<Set<String>> loader){

        ApplicationEventType appEventType = new ApplicationEventType(appId, eventType);
        Set<String> devices = this.applicationEventTypesVsDevices.getIfPresent(appEventType);

        if (devices == null) {
            try {
                devices = this.applicationEventTypesVsDevices.get(appEventType, loader);
                return devices;
            } catch (Exception e) {
                logger.severe("Error loading list of devices to notify from database for: " + appEventType);
                return Collections.emptySet();
            }
        }
        return devices;
    }

    public void updateNotificationFiltersForDevice(long appId, String deviceUuid,
                                                   Map<EventType, Boolean> applicationEventTypes) {

        // One key object is reused for every entry; this works because it is only used for lookups
        // and is never inserted into the cache.
        ApplicationEventType appEventType = new ApplicationEventType();
        appEventType.setAppId(appId);

        for(Map.Entry<EventType, Boolean> entry: applicationEventTypes.entrySet()) {

            appEventType.setEventType(entry.getKey());
            Set<String> existingDevices = this.applicationEventTypesVsDevices.getIfPresent(appEventType);

            // Pairs that are not cached are skipped, so such a device change shows up only through
            // a later loadDevicesToNotify call.
            if (existingDevices != null) {
                // Update existing entry cache;
                if (entry.getValue()) {
                    // Add the device
                    existingDevices.add(deviceUuid);

                } else {
                    // Remove the device
                    existingDevices.remove(deviceUuid);
                }
            }
        }
        logger.info("Cache updated for deviceUuid: " + deviceUuid);
    }

    public void handleApplicationDeletion(Set<Long> appIds) {

        ApplicationEventType appEventType = new ApplicationEventType();

        // Keys include the event type and there is no index by app, so every EventType value is
        // invalidated for each app id.
        for (long appId: appIds) {

            appEventType.setAppId(appId);
            for (EventType eventType: EventType.values()) {
                appEventType.setEventType(eventType);
                this.applicationEventTypesVsDevices.invalidate(appEventType);
            }
        }
        logger.info("Cache cleaned up for applications: " + appIds);
    }

    /**
     * The config map holds one event type per app id, so at most one cached set per app is edited
     * in each call.
     */
    public void handleMobileDeviceDeletion(String deviceUuid, Map<Long, EventType> config) {

        ApplicationEventType appEventType = new ApplicationEventType();

        for (Map.Entry<Long, EventType> entry: config.entrySet()) {

            appEventType.setAppId(entry.getKey());
            appEventType.setEventType(entry.getValue());

            Set<String> devices = this.applicationEventTypesVsDevices.getIfPresent(appEventType);
            if (devices != null) {
                devices.remove(deviceUuid);
            }
        }
        logger.info("Cache cleaned up for deviceUuids: " + deviceUuid);
    }

    /**
     * Cache key with setters, so one instance can be repositioned for lookups; equality and hash
     * both use only appId and eventType.
     */
    private static class ApplicationEventType {

        private long appId;
        private EventType eventType;

        private ApplicationEventType(){}

        private ApplicationEventType(long appId, EventType eventType){
            this.appId = appId;
            this.eventType = eventType;
        }

        public void setAppId(long appId) {
            this.appId = appId;
        }

        public void setEventType(EventType eventType) {
            this.eventType = eventType;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ApplicationEventType)) {
                return false;
            }

            ApplicationEventType that = (ApplicationEventType) o;

            if (this.appId != that.appId) {
                return false;
            }
            // Reference comparison is enough because EventType is an enum.
            if (this.eventType != that.eventType) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id into an int by xoring its high and low halves; for appId 5 this
            // gives 5, then 31 * 5 plus the event type's hash.
            int result = (int) (this.appId ^ (this.appId >>> 32));
            result = 31 * result + this.eventType.hashCode();
            return result;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ApplicationEventType{");
            sb.append("appId=").append(appId);
            sb.append(", eventType=").append(eventType);
            sb.append('}');
            return sb.toString();
        }
    }
}
