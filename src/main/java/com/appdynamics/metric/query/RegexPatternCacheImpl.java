/*
 * Compiles each distinct regular expression once and hands out the shared Pattern from a Guava
 * loading cache. The cache is bounded to 10000 expressions, and its entry count is reported as an
 * average metric.
 */
package com.appdynamics.metric.query;

import com.appdynamics.platform.logging.AgentReportingHelper;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.inject.Singleton;

import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Keeps the compiled regular expressions of metric queries, dropping those not used for an hour.
 */
@Singleton
public class RegexPatternCacheImpl implements RegexPatternCache {

    static final String SIZE_METRIC = "JVM|Caches|Metric Query Regex Pattern Cache|Count";
    private static final int MAX_SIZE = 10000;

    private final LoadingCache<String, Pattern> patterns = CacheBuilder.newBuilder()
            .maximumSize(MAX_SIZE)
            .expireAfterAccess(1, TimeUnit.HOURS)
            .build(new CacheLoader<String, Pattern>() {
                @Override
                public Pattern load(String regex) {
                    // An invalid expression throws here. getUnchecked then rethrows it wrapped in
                    // an unchecked exception and nothing is cached, so each retry compiles again.
                    return Pattern.compile(regex);
                }
            });

    /** The compiled expression, compiled once per distinct expression. */
    public Pattern getPattern(String regex) {
        return patterns.getUnchecked(regex);
    }

    @Override
    public void reportMetrics() {
        AgentReportingHelper.reportAverageMetric(SIZE_METRIC, patterns.size());
    }
}
