package com.appdynamics.platform.services.cache;

/**
 * A value loader that reports what it loaded through a registered callback.
 */
public interface ValueLoaderCallbackSupport<K, V> {

    void registerCallback(ValueLoaderCallback<K, V> callback);
}
