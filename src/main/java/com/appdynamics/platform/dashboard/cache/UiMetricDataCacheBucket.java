/*
 * Six bucket names that, together with a cache key, identify recurring retrieval tasks.
 */
package com.appdynamics.platform.dashboard.cache;

public enum UiMetricDataCacheBucket {

    ONE_MINUTE, TEN_MINUTES, ONE_HOUR, STATIC_ONE_MINUTE, STATIC_TEN_MINUTES, STATIC_ONE_HOUR

}
