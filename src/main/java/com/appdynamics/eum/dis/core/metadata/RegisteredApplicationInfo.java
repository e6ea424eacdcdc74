/*
 * Holds one EUM application's identity, keys, EUM tier and node, and enabled flags, with mutable
 * counters attached. The long term info is passed in and, as RegAppInfoManagerImpl uses it, shared
 * by successive instances built for the same application. The ADD counts are copied into a fresh
 * concurrent map, and the mobile request counts start empty with each instance.
 */
package com.appdynamics.eum.dis.core.metadata;

import com.appdynamics.eum.dis.core.meter.EumADDsCounting.Bucket;
import com.appdynamics.eum.dis.core.meter.MetricsCountLimits;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The EUM DIS view of a registered EUM application. Identity and keys are fixed; the ADD counts
 * and the long term info change while the application is cached.
 */
public class RegisteredApplicationInfo {

    private final long appId;
    private final long accountId;
    private final String accountName;
    private final String applicationName;
    private final String applicationKey;
    private final String eumAccountName;
    private final String eumLicenseKey;
    private final long eumTierId;
    private final long eumNodeId;
    private final boolean isWebEnabled;
    private final boolean isMobileEnabled;

    /**
     * State kept when the registration data of an application is reloaded.
     */
    public static class LongTermInfo {
        /**
         * Metrics count limits of the application; RegAppInfoManagerImpl fills them from the
         * database while holding their lock.
         */
        public final MetricsCountLimits metricsCountLimits;

        public LongTermInfo(MetricsCountLimits metricsCountLimits) {
            this.metricsCountLimits = metricsCountLimits;
        }
    }

    /**
     * Public and shared, so changes made through one instance are seen by later instances that
     * reuse it.
     */
    public final LongTermInfo longTermInfo;

    /**
     * A copy of the map given at construction; the caller's map is not kept, and null gives an
     * empty map.
     */
    private final Map<Bucket, Integer> addsCountByBucket;
    /**
     * Starts empty in every instance, so a rebuild of the application resets these counts.
     */
    private final Map<Long, Integer> mobileRequestsCountByMobileAppId = new ConcurrentHashMap<Long, Integer>();

    public RegisteredApplicationInfo(long appId, long accountId, String accountName, String applicationName,
                                     String applicationKey, String eumAccountName, String eumLicenseKey,
                                     long eumTierId, long eumNodeId, boolean isWebEnabled, boolean isMobileEnabled,
                                     LongTermInfo longTermInfo, Map<Bucket, Integer> addsCountByBucket) {
        this.appId = appId;
        this.accountId = accountId;
        this.accountName = accountName;
        this.applicationName = applicationName;
        this.applicationKey = applicationKey;
        this.eumAccountName = eumAccountName;
        this.eumLicenseKey = eumLicenseKey;
        this.eumTierId = eumTierId;
        this.eumNodeId = eumNodeId;
        this.isWebEnabled = isWebEnabled;
        this.isMobileEnabled = isMobileEnabled;
        this.longTermInfo = longTermInfo;
        this.addsCountByBucket = new ConcurrentHashMap<Bucket, Integer>();
        if (addsCountByBucket != null) {
            this.addsCountByBucket.putAll(addsCountByBucket);
        }
    }

    public long getAppId() {
        return appId;
    }

    public long getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getApplicationKey() {
        return applicationKey;
    }

    public String getEumAccountName() {
        return eumAccountName;
    }

    /**
     * Returns the license key as given; toString leaves it out.
     */
    public String getEumLicenseKey() {
        return eumLicenseKey;
    }

    public long getEumTierId() {
        return eumTierId;
    }

    public long getEumNodeId() {
        return eumNodeId;
    }

    public boolean isWebEnabled() {
        return isWebEnabled;
    }

    public boolean isMobileEnabled() {
        return isMobileEnabled;
    }

    /**
     * The live counts; callers that change them synchronize on the returned map.
     */
    public Map<Bucket, Integer> getAddsCountByBucket() {
        // Returns the map itself, not a copy, so updates go straight into the cached info.
        return addsCountByBucket;
    }

    /**
     * The live counts of mobile request ADDs by mobile application id.
     */
    public Map<Long, Integer> getMobileRequestsCountByMobileAppId() {
        return mobileRequestsCountByMobileAppId;
    }

    @Override
    public String toString() {
        // Shows only the account, the application name and the EUM app key; the ids and the
        // license key are left out.
        return "RegAppInfo account=" + accountName + ", appName=" + applicationName + ", eumAppKey=" + applicationKey;
    }
}
