/*
 * Marks a lifecycle-managed service whose configuration type extends BaseServiceConfiguration.
 */
package com.appdynamics.platform.services.common;

import com.appdynamics.platform.services.common.configuration.BaseServiceConfiguration;

public interface BaseService<C extends BaseServiceConfiguration> extends LifecycleListener<C> {
}
