/*
 * Joins the state-tracking lifecycle template with the service interface; subclasses implement
 * runInternal and stopInternal.
 */
package com.appdynamics.platform.services.common;

import com.appdynamics.platform.services.common.configuration.BaseServiceConfiguration;

public abstract class BaseServiceImpl<C extends BaseServiceConfiguration>
        extends BaseLifecycleListenerImpl<C>
        implements BaseService<C> {
}
