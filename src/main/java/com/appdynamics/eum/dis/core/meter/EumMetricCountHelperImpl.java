/*
 * Keeps an application's EUM metric counts in a MetricsCountLimits. initializeMetricsCountsFromDB
 * sets each category from prefix counts in the metric service. checkMetricLimitAndBumpCountOrFalse
 * classifies a metric name and adds one to its category when the configured limit allows it. Only
 * the check locks the MetricsCountLimits instance.
 */
package com.appdynamics.eum.dis.core.meter;

import com.appdynamics.eum.dis.core.meter.MetricsCountLimits.Category;
import com.appdynamics.eum.dis.metadata.api.AIPConfigService;
import com.appdynamics.eum.dis.metadata.api.AIPMetricService;
import com.google.inject.Inject;

/**
 * Counts metrics through the metric service and reads the limits from the configuration.
 */
public class EumMetricCountHelperImpl implements EumMetricCountHelper {

    private final AIPMetricService metricService;
    private final AIPConfigService configService;

    @Inject
    public EumMetricCountHelperImpl(AIPMetricService metricService, AIPConfigService configService) {
        this.metricService = metricService;
        this.configService = configService;
    }

    @Override
    public void initializeMetricsCountsFromDB(MetricsCountLimits limits, String controllerId) {
        // The broad prefixes also match the narrow ones: OTHER_WEB's prefix covers all web
        // metrics, and MOBILE_ESSENTIAL's covers all mobile metrics. The narrow counts are
        // therefore subtracted below. For example, 40 web metrics of which 15 are page composition
        // give OTHER_WEB 25. setCount clamps a negative difference to 0.
        long pageComposition = count(limits, controllerId, Category.PAGE_COMPOSITION);
        long allWeb = count(limits, controllerId, Category.OTHER_WEB);
        long otherMobile = count(limits, controllerId, Category.OTHER_MOBILE);
        long allMobile = count(limits, controllerId, Category.MOBILE_ESSENTIAL);
        limits.setCount(Category.PAGE_COMPOSITION, pageComposition);
        limits.setCount(Category.OTHER_WEB, allWeb - pageComposition);
        limits.setCount(Category.OTHER_MOBILE, otherMobile);
        limits.setCount(Category.MOBILE_ESSENTIAL, allMobile - otherMobile);
    }

    /**
     * Sums the service's count for each prefix of the category. The page composition prefixes
     * differ right after the web prefix, so no name matches two of them and none is counted twice.
     */
    private long count(MetricsCountLimits limits, String controllerId, Category category) {
        long total = 0;
        for (String prefix : category.getPrefixes()) {
            total += metricService.countMetricsWithPrefix(controllerId, limits.getAppId(), prefix);
        }
        return total;
    }

    @Override
    public boolean checkMetricLimitAndBumpCountOrFalse(MetricsCountLimits limits, String metricName) {
        Category category = Category.of(metricName);
        // Names outside EUM, and every name while the limit is disabled, pass without being
        // counted, so counts do not grow while the limit is off.
        if (category == null || !configService.isEumInternalMetricsCountLimitEnabled()) {
            return true;
        }
        synchronized (limits) {
            // The lock makes the read, compare and write of the count one step against other
            // threads bumping the same application.
            return limits.bumpCountIfWithinLimit(category, 1, getLimit(category));
        }
    }

    private long getLimit(Category category) {
        switch (category) {
            case PAGE_COMPOSITION:
                return configService.getEumPageCompositionMetricsCountLimit();
            case OTHER_WEB:
                return configService.getEumOtherWebMetricsCountLimit();
            case MOBILE_ESSENTIAL:
                return configService.getEumMobileEssentialMetricsCountLimit();
            case OTHER_MOBILE:
                return configService.getEumOtherMobileMetricsCountLimit();
            default:
                throw new IllegalArgumentException("Unknown category " + category);
        }
    }
}
