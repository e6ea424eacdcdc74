package com.fenvetra.ee.controller.beans.eumcloud;

import com.appdynamics.eumcloud.browserevent.dto.EUMCloudEventProperty;
import com.appdynamics.eumcloud.event.dto.EUMCloudEventDataItem;
import com.google.common.base.Ticker;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.fenvetra.ee.controller.beans.ControllerFlags;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Remembers recent crash alert events so that the same alert (same event type, group and
 * threshold) counts as a duplicate until its cache entry expires.
 */
public class MobileCrashAlertEventManager {
    private static final Logger logger = Logger.getLogger(MobileCrashAlertEventManager.class.getName());

    private LoadingCache<String, EUMCloudEventDataItem> alertEventCache; // cache crash alert events to avoid duplicates

    public MobileCrashAlertEventManager(ControllerFlags.DTO controllerFlagsDto) {
        initializeEventCache(controllerFlagsDto, null);
    }

    /**
     * The ticker replaces the cache's clock, so expiry can be driven by a ticker that is advanced
     * by hand.
     */
    public MobileCrashAlertEventManager(ControllerFlags.DTO controllerFlagsDto, Ticker ticker) {
        initializeEventCache(controllerFlagsDto, ticker);
    }

    private void initializeEventCache(ControllerFlags.DTO controllerFlagsDto, Ticker ticker) {
        // Entries expire a fixed number of seconds after they are written, not after they are last
        // read, so repeated lookups never extend the window.
        CacheBuilder cacheBuilder = CacheBuilder.newBuilder()
                    .expireAfterWrite(controllerFlagsDto.getEumMobileCrashAlertEventCacheTimeoutSeconds(), TimeUnit.SECONDS);

        if(ticker != null) {
            cacheBuilder.ticker(ticker);
        }

        alertEventCache = cacheBuilder.build(
                new CacheLoader<String, EUMCloudEventDataItem>() {
                    @Override
                    public EUMCloudEventDataItem load(String key) {
                        // This blank item has a null event type, and findOrAddAlertEvent relies on
                        // that to tell a miss from a hit. The cache keeps the blank item until put
                        // replaces it.
                        return new EUMCloudEventDataItem(); //give empty value when not in cache
                    }
                });
    }

    /**
     * Adds the crash alert event to cache, where the key is a derivative of event type + groupID + threshold.
     * If there is already a value in the cache, identified by this key, then this method returns true.
     *  
     * @param crashAlertEvent the event which describes a mobile crash alert across a user-defined threshold.
     * @return returns true if there was already an equivalent crash alert event present in the cache; returns false
     *  otherwise.
     */
    public boolean findOrAddAlertEvent(EUMCloudEventDataItem crashAlertEvent) {
        if (crashAlertEvent == null) {
            return false;
        }

        String cacheKey = getCacheKey(crashAlertEvent);
        // Events that yield no key are never cached, so they are always reported as new.
        if(cacheKey == null) {
            return false;
        }

        EUMCloudEventDataItem cachedItem;
        try {
            cachedItem = alertEventCache.get(cacheKey);
        } catch (ExecutionException e) {
            logger.warning("Error finding cached crash alert event: " + crashAlertEvent + ". " + e.getMessage());
            return false;
        }

        // The put overwrites the blank item, so the expiry window for this alert starts now.
        if(cachedItem.getEventType() == null) { //means no data was in cache
            alertEventCache.put(cacheKey, crashAlertEvent);
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * For example, event type "T", groupID "g1" and threshold "010" give "T_g1_10". The threshold
     * is parsed as a long, so a non-numeric value throws NumberFormatException. If a property name
     * repeats, the last one wins.
     */
    private String getCacheKey(EUMCloudEventDataItem crashAlertEvent) {
        EUMCloudEventProperty[] eumCloudEventProperties = crashAlertEvent.getEventProperties();
        String eventType = crashAlertEvent.getEventType();
        if(eventType == null) {
            return null;
        }

        String crashGroupId = null;
        Long alertThreshold = null;

        for(EUMCloudEventProperty property : eumCloudEventProperties) {
            if(property.getName().equals("groupID")) {
                crashGroupId = property.getValue();
            }
            else if(property.getName().equals("threshold")) {
                alertThreshold = Long.parseLong(property.getValue());
            }
        }

        if(crashGroupId == null || alertThreshold == null) {
            return null;
        }
        else {
            return eventType + "_" + crashGroupId + "_" + alertThreshold;
        }
    }
}
