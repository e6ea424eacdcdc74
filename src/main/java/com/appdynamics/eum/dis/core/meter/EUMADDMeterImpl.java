/*
 * Meters the ADDs of each registered application by bucket. syncADDsCountsWithDB replaces an
 * application's cached bucket counts with counts read from the ADD service.
 * checkADDsLimitAndBumpCountOrFalse adds one ADD to a bucket only when that bucket's configured
 * limit allows it, and for a mobile request of a known mobile application only when the
 * per-mobile-app limit also allows it. Both methods find the application through the registered
 * application manager and lock the map returned by getAddsCountByBucket. Limits are read from the
 * config service on every check.
 */
package com.appdynamics.eum.dis.core.meter;

import com.appdynamics.dis.adds.ADDType;
import com.appdynamics.eum.dis.core.meter.EumADDsCounting.Bucket;
import com.appdynamics.eum.dis.core.metadata.RegAppInfoManager;
import com.appdynamics.eum.dis.core.metadata.RegisteredApplicationInfo;
import com.appdynamics.eum.dis.metadata.api.AIPADDService;
import com.appdynamics.eum.dis.metadata.api.AIPConfigService;
import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the in-memory ADD counts of the registered applications and checks them against the
 * configured limits.
 */
public class EUMADDMeterImpl implements EUMADDMeter {

    private static final Logger logger = Logger.getLogger(EUMADDMeterImpl.class.getName());

    private final RegAppInfoManager regAppInfoManager;
    private final AIPADDService addService;
    private final AIPConfigService configService;

    @Inject
    public EUMADDMeterImpl(RegAppInfoManager regAppInfoManager, AIPADDService addService,
                           AIPConfigService configService) {
        this.regAppInfoManager = regAppInfoManager;
        this.addService = addService;
        this.configService = configService;
    }

    @Override
    public void syncADDsCountsWithDB(int appId, String controllerId) {
        Optional<RegisteredApplicationInfo> info = regAppInfoManager.findRegAppInfoById(appId, controllerId);
        if (!info.isPresent()) {
            logger.log(Level.FINE, "No registered EUM application " + appId + " to sync ADD counts of");
            return;
        }
        // The service is read before the lock is taken, so the lock covers only the clear and
        // copy; any bump made between the read and the lock is overwritten.
        Map<Bucket, Integer> fromDB = EumADDsCounting.readADDsCountsFromDB(addService, appId, controllerId);
        Map<Bucket, Integer> counts = info.get().getAddsCountByBucket();
        // Clear and putAll run under the same lock the check uses, so a concurrent check never
        // sees an empty or half-filled map. Per-mobile-app counts are not reset here.
        synchronized (counts) {
            counts.clear();
            counts.putAll(fromDB);
        }
    }

    @Override
    public boolean checkADDsLimitAndBumpCountOrFalse(long appId, String controllerId, long mobileApplicationId,
                                                     ADDType addType, boolean includeIfTrueExcludeIfFalse) {
        // The flag is true for included ADDs, so it is negated to give the excluded state
        // Bucket.of expects; an excluded AJAX_REQUEST, for example, falls in BROWSER_EXCLUDED. A
        // null type, or a type with no bucket, is not limited and passes with true.
        Bucket bucket = Bucket.of(addType, !includeIfTrueExcludeIfFalse);
        if (bucket == null) {
            return true;
        }
        Optional<RegisteredApplicationInfo> info = regAppInfoManager.findRegAppInfoById(appId, controllerId);
        // An unknown application is refused and nothing is counted, whereas a sync for an unknown
        // application only logs at FINE.
        if (!info.isPresent()) {
            logger.log(Level.WARNING, "No registered EUM application " + appId + " to count ADDs of");
            return false;
        }
        Map<Bucket, Integer> counts = info.get().getAddsCountByBucket();
        synchronized (counts) {
            Integer current = counts.get(bucket);
            // A missing entry counts as 0, so the first ADD gives newCount 1. With a limit of 1,
            // the second ADD gives 2 and is refused.
            int newCount = (current == null ? 0 : current) + 1;
            if (newCount > getLimit(bucket)) {
                return false;
            }
            // Only included mobile requests with a positive mobileApplicationId are checked
            // against the per-mobile-app limit; 0 skips it. Both counts are stored only when both
            // limits pass, because a refusal returns before either put.
            if (bucket == Bucket.MOBILE_REQUESTS && mobileApplicationId > 0) {
                Map<Long, Integer> perMobileApp = info.get().getMobileRequestsCountByMobileAppId();
                Integer currentOfMobileApp = perMobileApp.get(mobileApplicationId);
                int newCountOfMobileApp = (currentOfMobileApp == null ? 0 : currentOfMobileApp) + 1;
                if (newCountOfMobileApp > configService.getEumCloudMobileNetworkRequestPerMobileAppLimit()) {
                    return false;
                }
                perMobileApp.put(mobileApplicationId, newCountOfMobileApp);
            }
            counts.put(bucket, newCount);
            return true;
        }
    }

    /**
     * Each bucket maps to its own config getter. The default throws for a bucket that has no case
     * here, so a new Bucket constant needs a case.
     */
    private int getLimit(Bucket bucket) {
        switch (bucket) {
            case BROWSER_PAGES:
                return configService.getEumCloudPageLimit();
            case AJAX_REQUESTS:
                return configService.getEumCloudAjaxLimit();
            case SYNTH_JOBS:
                return configService.getEumCloudSynthScheduleLimit();
            case MOBILE_REQUESTS:
                return configService.getEumCloudMobileNetworkRequestLimit();
            case BROWSER_EXCLUDED:
                return configService.getEumCloudBrowserExcludedADDsLimit();
            case MOBILE_EXCLUDED:
                return configService.getEumCloudMobileExcludedADDsLimit();
            default:
                throw new IllegalArgumentException("Unknown bucket " + bucket);
        }
    }
}
