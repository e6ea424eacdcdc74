/*
 * Builds the string part of a UI metric data cache key from a time range and a metric match
 * criteria, and pairs it with the caller's role ids in a UiCacheKey. The public entry joins the
 * time-range part and the criteria part with the delimiter, and each part is built by its own
 * overload. A null time range or criteria raises InternalServerException, while null nested parts
 * of the criteria are written as the literal "null" so the key can still be built.
 */
package com.appdynamics.platform.dashboard.cache;

import com.fenvetra.ee.controller.api.dto.MetricDataFilter;
import com.fenvetra.ee.controller.api.dto.MetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Set;

public class UiCacheKeyBuilder {

    /** String used to separate child components when creating compound cache keys. */
    private static final String CACHE_KEY_DELIMITER = "-";

    /**
     * Role ids are kept apart from the string suffix, so the same time range and criteria seen by
     * different role sets give different keys.
     */
    public UiCacheKey buildCacheKey(final Set<Long> roleIdSet, final TimeRangeSpecifier timeRangeSpecifier, final MetricMatchCriteria metricMatchCriteria)
            throws ServerException
    {
        UiCacheKey cacheKey = new UiCacheKey(roleIdSet, buildCacheKeySuffix(timeRangeSpecifier, metricMatchCriteria));
        return cacheKey;
    }

    /**
     * Time range first, then criteria. For a BEFORE_NOW range of 15 minutes the suffix starts
     * "trs:trsType:BEFORE_NOW-duration:15-mmc-appId:".
     */
    String buildCacheKeySuffix(final TimeRangeSpecifier trs, final MetricMatchCriteria mmc) throws InternalServerException {
        return buildCacheKey(trs) + CACHE_KEY_DELIMITER + buildCacheKey(mmc);
    }

    /**
     * Every field goes in under its own short label and in a fixed order, so two criteria with
     * equal fields give equal strings. Changing a label or the order changes every key.
     */
    String buildCacheKey(final MetricMatchCriteria mmc) throws InternalServerException {
        assertNotNull(mmc, "MetricMatchCriteria cannot be null.");

        StringBuilder cacheKeyBuilder = new StringBuilder();
        cacheKeyBuilder.append("mmc-appId:" + mmc.getApplicationId());
        // The nested overload adds its own "aemc:" prefix, so a present value reads
        // "aaemc:aemc:..." and a missing one reads "aaemc:null".
        cacheKeyBuilder.append(CACHE_KEY_DELIMITER + "aaemc:" + buildCacheKey(mmc.getAffectedEntityMatchCriteria()));
        cacheKeyBuilder.append(CACHE_KEY_DELIMITER + "est:" + mmc.getEvaluationScopeType());
        cacheKeyBuilder.append(CACHE_KEY_DELIMITER + "me:" + buildCacheKey(mmc.getMetricExpression()));
        cacheKeyBuilder.append(CACHE_KEY_DELIMITER + "mdf:" + buildCacheKey(mmc.getMetricDataFilter()));
        cacheKeyBuilder.append(CACHE_KEY_DELIMITER + "rm:" + mmc.isRollupMetricData());
        cacheKeyBuilder.append(CACHE_KEY_DELIMITER + "abl:" + mmc.isUseActiveBaseline());
        cacheKeyBuilder.append(CACHE_KEY_DELIMITER + "bid:" + mmc.getBaselineId());

        return cacheKeyBuilder.toString();
    }

    /**
     * A missing filter gives "null"; otherwise only the sort direction and the result limit go
     * into the key.
     */
    private String buildCacheKey(final MetricDataFilter metricDataFilter) {
        StringBuilder builder = new StringBuilder();
        if (metricDataFilter == null) {
            builder.append("null");
        } else {
            builder.append("sort:" + metricDataFilter.isSortResultsAscending());
            builder.append(CACHE_KEY_DELIMITER + "maxRst:" + metricDataFilter.getMaxResults());
        }

        return builder.toString();
    }

    /**
     * The expression supplies its own key string, so expressions that differ only in fields it
     * leaves out share cache entries.
     */
    private String buildCacheKey(final AMetricExpression metricExpression) {
        if (metricExpression == null) {
            return "null";
        }
        return metricExpression.getCacheKey();
    }

    private String buildCacheKey(final APolicyAffectedEntityMatchCriteria affectedEntityMatchCriteria) {
        StringBuilder builder = new StringBuilder();
        if (affectedEntityMatchCriteria == null) {
            builder.append("null");
        } else {
            builder.append("aemc:" + affectedEntityMatchCriteria.getCacheKey());
        }

        return builder.toString();
    }

    /**
     * Only the fields that matter for each range type are added. A BETWEEN_TIMES range gives
     * "trs:trsType:BETWEEN_TIMES-startTime:<start>-endTime:<end>", with no duration.
     */
    String buildCacheKey(final TimeRangeSpecifier trs) throws InternalServerException {
        assertNotNull(trs, "TimeRangeSpecifier cannot be null.");

        StringBuilder cacheKeyBuilder = new StringBuilder();
        cacheKeyBuilder.append("trs:");
        cacheKeyBuilder.append("trsType:" + trs.getType());

        switch (trs.getType()) {
            case BEFORE_TIME:
                cacheKeyBuilder.append(CACHE_KEY_DELIMITER + "endTime:" + trs.getEndTime());
                cacheKeyBuilder.append(CACHE_KEY_DELIMITER + "duration:" + trs.getDurationInMinutes());
                break;
            case BEFORE_NOW:
                cacheKeyBuilder.append(CACHE_KEY_DELIMITER + "duration:" + trs.getDurationInMinutes());
                break;
            case AFTER_TIME:
                cacheKeyBuilder.append(CACHE_KEY_DELIMITER + "startTime:" + trs.getStartTime());
                cacheKeyBuilder.append(CACHE_KEY_DELIMITER + "duration:" + trs.getDurationInMinutes());
                break;
            case BETWEEN_TIMES:
                cacheKeyBuilder.append(CACHE_KEY_DELIMITER + "startTime:" + trs.getStartTime());
                cacheKeyBuilder.append(CACHE_KEY_DELIMITER + "endTime:" + trs.getEndTime());
                break;
            // ALL and NON_RESTRICTIVE_ALL add nothing after the type, so each still gets its own
            // key through the type name.
            case ALL:
                // Intentional fallthrough - both NON_RESTRICTIVE_ALL and ALL should have the same cache key.
            case NON_RESTRICTIVE_ALL:
                break; // Nothing more to be added to the cacheKeyBuilder.
            // An unlisted range type fails here rather than producing a key that could match
            // another range.
            default:
                throw new InternalServerException("Unknown TimeRangeSpecifierType:" + trs.getType());
        }

        return cacheKeyBuilder.toString();
    }

    /**
     * Raises the checked server exception instead of leaving a NullPointerException for later
     * calls.
     */
    private void assertNotNull(final Object argument, final String message) throws InternalServerException {
        if (argument == null) {
            throw new InternalServerException(message);
        }
    }
}
