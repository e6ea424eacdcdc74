package com.appdynamics.platform.services.cache;

import java.util.Map;

/**
 * Receives the values a loader loaded, once they may be published (for example after the loading
 * transaction committed).
 */
public interface ValueLoaderCallback<K, V> {

    void call(Map<K, V> values);
}
