/*
 * Holds one registered application's fixed account and EUM identity, plus a few mutable
 * config-tracking values and a LongTermInfo bundle of per-application managers. Every identity
 * value is passed to the constructor and only read afterwards; in this document,
 * ResourceSnapshotFetcher and SyntheticClient read the application key, license key and EUM
 * account name from it to build cloud requests. The ADDs bucket counts are copied at construction,
 * so the caller's map and this object's map are separate.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.appdynamics.eum.dis.core.log.FastThrottler;
import com.appdynamics.eum.dis.core.meter.EumADDsCounting;
import com.appdynamics.eum.dis.core.meter.EumADDsCounting.Bucket;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Identity fields are final and set once in the constructor. Only isInstrumented and the three
 * config values below change afterwards, and of those only configInvalidationsServed is volatile,
 * so only its latest write is guaranteed visible to other threads.
 */
public class RegisteredApplicationInfo {
    private final long appId;
    private final long accountID;
    private final String accountKey;
    private final String accountName;
    private final String accountDisplayName;
    private final String applicationName;
    private final String eumLicenseKey;
    private final String eumAccountName;
    private final String applicationKey;
    private final boolean isWebEnabled;
    private final boolean isMobileEnabled;
    /**
     * Starts false and changes only through setIsInstrumented.
     */
    private boolean isInstrumented;

    /**
     * A bundle of long-lived per-application objects that is passed in whole to
     * RegisteredApplicationInfo and exposed as the public final longTermInfo field.
     */
    public static class LongTermInfo {
        /**
         * Holds the AtomicLong passed in, not a copy, so increments made through any other
         * reference to it show up here.
         */
        final public AtomicLong configInvalidationsRequested;
        public final MobileCrashDetailsManager mobileCrashDetailsManager;
        public final EventDetailsManager eventDetailsManager;
        final public MobileCrashAlertEventManager mobileCrashAlertEventManager;
        final public ResourceSnapshotManager resourceSnapshotManager;
        final public SyntheticOnDemandManager syntheticOnDemandManager;


        /**
         * We don't want to log too often in certain cases. Use these throttlers to avoid these cases.
         */
        public final ConcurrentHashMap<String, FastThrottler> logThrottlers = new ConcurrentHashMap<String, FastThrottler>();

        /**
         * Parameter names differ from the fields they fill: frontendTimestamp becomes
         * configInvalidationsRequested, appDetailsProvider becomes mobileCrashDetailsManager and
         * eventDetailsProvider becomes eventDetailsManager.
         */
        public LongTermInfo(AtomicLong frontendTimestamp,
                            MobileCrashDetailsManager appDetailsProvider,
                            EventDetailsManager eventDetailsProvider,
                            MobileCrashAlertEventManager mobileCrashAlertEventManager,
                            ResourceSnapshotManager resourceSnapshotManager,
                            SyntheticOnDemandManager syntheticOnDemandManager) {

            this.configInvalidationsRequested = frontendTimestamp;
            this.mobileCrashDetailsManager = appDetailsProvider;
            this.eventDetailsManager = eventDetailsProvider;
            this.mobileCrashAlertEventManager = mobileCrashAlertEventManager;
            this.resourceSnapshotManager = resourceSnapshotManager;
            this.syntheticOnDemandManager = syntheticOnDemandManager;
        }
    }


    final public LongTermInfo longTermInfo;

    /**
     * All three values start at 0 and change only through their setters.
     */
    private long lastConfigTimestamp = 0;
    private volatile long configInvalidationsServed = 0;
    private long lastConfErrorTimestamp = 0;

    /**
     * Null when the constructor received a null map; otherwise a private HashMap copy.
     */
    final private Map<EumADDsCounting.Bucket, Integer> addsCountByBucket;

    /**
     * The argument order differs from the field order: accountKey and accountName come last, after
     * the two enable flags, so callers must pass them in that position.
     */
    public RegisteredApplicationInfo(long appId,
                                     long accountID,
                                     String accountDisplayName,
                                     String applicationName,
                                     String eumLicenseKey,
                                     String eumAccountName,
                                     String applicationKey,
                                     LongTermInfo ltInfo,
                                     Map<Bucket, Integer> addsCountsByBucket,
                                     boolean isWebEnabled,
                                     boolean isMobileEnabled,
                                     String accountKey,
                                     String accountName) {
        this.appId = appId;
        this.accountID = accountID;
        this.accountDisplayName = accountDisplayName;
        this.applicationName = applicationName;
        this.eumLicenseKey = eumLicenseKey;
        this.eumAccountName = eumAccountName;
        this.applicationKey = applicationKey;
        this.longTermInfo = ltInfo;
        // Copying here means later changes to the caller's map do not alter this object's counts.
        this.addsCountByBucket = buildADDsCounters(addsCountsByBucket);
        this.isWebEnabled = isWebEnabled;
        this.isMobileEnabled = isMobileEnabled;
        this.accountKey = accountKey;
        this.accountName = accountName;
    }

    /**
     * Copies each entry into a new HashMap. Null input returns null rather than an empty map, and
     * an empty input gives an empty map. HashMap keeps null keys and null values as they come.
     */
    private Map<Bucket, Integer> buildADDsCounters(Map<Bucket, Integer> addsCountsByBucket) {
        if (addsCountsByBucket == null) {
            return null;
        }

        Map<Bucket, Integer> newAddsCountByBucket = new HashMap<Bucket, Integer>();
        for (Entry<Bucket, Integer> entry: addsCountsByBucket.entrySet()) {
            newAddsCountByBucket.put(entry.getKey(), entry.getValue());
        }

        return newAddsCountByBucket;
    }

    public String toString() {
        return "RegAppInfo account="+accountDisplayName+", appName="+applicationName+", eumAppKey="+applicationKey;
    }

    public long getAppId() {
        return appId;
    }

    public String getApplicationKey() {
        return applicationKey;
    }

    public String getEumLicenseKey() {
        return eumLicenseKey;
    }

    /**
     * Returns the internal map itself, not a copy, so callers can change it; it may be null.
     */
    public Map<Bucket, Integer> getAddsCountByBucket() {
        return addsCountByBucket;
    }

    public long getLastConfigTimestamp() {
        return lastConfigTimestamp;
    }

    public void setLastConfigTimestamp(long frontendTimestamp) {
        this.lastConfigTimestamp = frontendTimestamp;
    }

    public long getConfigInvalidationsServed() {
        return configInvalidationsServed;
    }

    public void setConfigInvalidationsServed(long configInvalidationsServed) {
        this.configInvalidationsServed = configInvalidationsServed;
    }

    public long getAccountID() {
        return accountID;
    }

    public String getAccountDisplayName() {
        return accountDisplayName;
    }

    public String getEumAccountName() {
        return eumAccountName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public long getLastConfErrorTimestamp() {
        return lastConfErrorTimestamp;
    }

    public void setLastConfErrorTimestamp(long configErrorTimestamp) {
        this.lastConfErrorTimestamp = configErrorTimestamp;
    }

    /**
     * True when either channel is enabled; for example, web false and mobile true gives true, and
     * only both false gives false.
     */
    public boolean isEUMFunctionEnabled() {
        return isMobileEnabled || isWebEnabled;
    }

    public boolean isMobileEnabled() {
        return isMobileEnabled;
    }

    public boolean isWebEnabled() {
        return isWebEnabled;
    }

    public boolean isInstrumented() {
        return isInstrumented;
    }

    public void setIsInstrumented(boolean isInstrumented) {
        this.isInstrumented = isInstrumented;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public String getAccountName() {
        return accountName;
    }
}
