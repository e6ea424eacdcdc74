package com.appdynamics.platform.services.entitysearch.migration.api;

import com.appdynamics.platform.services.common.LifecycleListener;

/**
 * Marker interface for lifecycle listeners which can be notified on migration lifecycle events.
 */
public interface MigrationLifecycleListener<C> extends LifecycleListener<C> {
}
