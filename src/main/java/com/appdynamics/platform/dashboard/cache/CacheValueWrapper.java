package com.appdynamics.platform.dashboard.cache;

/**
 * This class wraps the value to be stored in the UiMetricDataCache,
 * so that a null value can be stored.
 *
 * @param <T>
 */
public class CacheValueWrapper<T> {
    private final T value;  // value may be null

    /**
     * Wrapping lets a cached null be told apart from a missing entry.
     */
    public CacheValueWrapper(T value) {
        this.value = value;
    }

    public T getValue()
    {
        return value;
    }

}
