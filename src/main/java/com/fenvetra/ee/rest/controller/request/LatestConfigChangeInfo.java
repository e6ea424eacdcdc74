/*
 * Pairs a configuration object of any type with the time of its latest change. Both fields are
 * final and fixed at construction, and the object itself is held by reference.
 */
package com.fenvetra.ee.rest.controller.request;

import java.io.Serializable;

/**
 * Configuration objects that changed, with the time of the latest change.
 */
public class LatestConfigChangeInfo<T> implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final T configObjects;
    private final long timestamp;

    public LatestConfigChangeInfo(T configObjects, long timestamp)
    {
        this.configObjects = configObjects;
        this.timestamp = timestamp;
    }

    public T getConfigObjects()
    {
        return configObjects;
    }

    public long getTimestamp()
    {
        return timestamp;
    }
}
