package com.appdynamics.eum.dis.core.meter;

import java.util.EnumMap;
import java.util.Map;

/**
 * The number of EUM metrics registered for one application, by limit category. Callers
 * synchronize on the instance.
 */
public class MetricsCountLimits {

    private static final String WEB_PREFIX = "End User Experience|";
    private static final String MOBILE_PREFIX = "Mobile|";
    private static final String MOBILE_NETWORK_REQUESTS_SEGMENT = "|Network Requests|";

    /**
     * The metric groups that share one limit.
     */
    public enum Category {
        PAGE_COMPOSITION(WEB_PREFIX + "Base Pages|", WEB_PREFIX + "Iframes|", WEB_PREFIX + "Virtual Pages|",
                WEB_PREFIX + "AJAX Requests|"),
        OTHER_WEB(WEB_PREFIX),
        OTHER_MOBILE(MOBILE_PREFIX + "%" + MOBILE_NETWORK_REQUESTS_SEGMENT),
        MOBILE_ESSENTIAL(MOBILE_PREFIX);

        private final String[] prefixes;

        Category(String... prefixes) {
            this.prefixes = prefixes;
        }

        /**
         * @return the metric name prefixes counted in the metric store; '%' stands for any text
         */
        public String[] getPrefixes() {
            return prefixes.clone();
        }

        /**
         * @return the category of the metric, or null for a metric that is not an EUM metric
         */
        public static Category of(String metricName) {
            if (metricName == null) {
                return null;
            }
            if (metricName.startsWith(WEB_PREFIX)) {
                for (String prefix : PAGE_COMPOSITION.prefixes) {
                    if (metricName.startsWith(prefix)) {
                        return PAGE_COMPOSITION;
                    }
                }
                return OTHER_WEB;
            }
            if (metricName.startsWith(MOBILE_PREFIX)) {
                return metricName.contains(MOBILE_NETWORK_REQUESTS_SEGMENT) ? OTHER_MOBILE : MOBILE_ESSENTIAL;
            }
            return null;
        }
    }

    private final long appId;
    private final Map<Category, Long> counts = new EnumMap<Category, Long>(Category.class);

    public MetricsCountLimits(long appId) {
        this.appId = appId;
        for (Category category : Category.values()) {
            counts.put(category, 0L);
        }
    }

    public long getAppId() {
        return appId;
    }

    public long getCount(Category category) {
        return counts.get(category);
    }

    public void setCount(Category category, long count) {
        counts.put(category, Math.max(0L, count));
    }

    /**
     * Adds n to the count of the category when the result stays within the limit.
     *
     * @return false, leaving the count as it was, when the limit would be passed
     */
    public boolean bumpCountIfWithinLimit(Category category, long n, long limit) {
        long newCount = counts.get(category) + n;
        if (newCount > limit) {
            return false;
        }
        counts.put(category, newCount);
        return true;
    }
}
