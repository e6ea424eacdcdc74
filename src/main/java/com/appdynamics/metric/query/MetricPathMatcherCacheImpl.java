/*
 * Turns wildcard metric paths into compiled regular expressions and keeps them in a bounded Guava
 * cache that expires entries after an hour without access. matches() compiles a path only on its
 * first use, or again after the entry is evicted, and reuses the pattern otherwise. reportMetrics
 * publishes how many patterns are currently held.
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
 * Keeps the matchers of metric paths with wildcards: '*' stands for any text within one
 * '|'-separated segment, every other character matches itself.
 */
@Singleton
public class MetricPathMatcherCacheImpl implements MetricPathMatcherCache {

    static final String SIZE_METRIC = "JVM|Caches|Metric Path Matcher Cache|Count";
    private static final int MAX_SIZE = 10000;

    /**
     * Holds at most 10000 patterns, and the loader compiles a pattern on a cache miss.
     */
    private final LoadingCache<String, Pattern> matchers = CacheBuilder.newBuilder()
            .maximumSize(MAX_SIZE)
            .expireAfterAccess(1, TimeUnit.HOURS)
            .build(new CacheLoader<String, Pattern>() {
                @Override
                public Pattern load(String metricPath) {
                    return toPattern(metricPath);
                }
            });

    /** Whether the metric name matches the metric path. */
    public boolean matches(String metricPath, String metricName) {
        // matches() requires the whole name to fit the pattern; a match on part of the name
        // returns false.
        return matchers.getUnchecked(metricPath).matcher(metricName).matches();
    }

    static Pattern toPattern(String metricPath) {
        StringBuilder regex = new StringBuilder();
        int start = 0;
        int wildcard;
        while ((wildcard = metricPath.indexOf('*', start)) >= 0) {
            // Each literal run is quoted so '|' and other regex characters stay literal. For
            // example, "App|*|Calls" becomes quote("App|") + "[^|]*" + quote("|Calls"). The
            // wildcard can also match an empty segment. A path with no '*' becomes one quoted
            // literal.
            regex.append(Pattern.quote(metricPath.substring(start, wildcard))).append("[^|]*");
            start = wildcard + 1;
        }
        regex.append(Pattern.quote(metricPath.substring(start)));
        return Pattern.compile(regex.toString());
    }

    @Override
    public void reportMetrics() {
        AgentReportingHelper.reportAverageMetric(SIZE_METRIC, matchers.size());
    }
}
