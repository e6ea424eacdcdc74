package com.appdynamics.controller.mds.base;

import com.appdynamics.platform.services.common.MdsIntercepted;

/**
 * A service over the metadata service's resources: its @MdsRequestContext methods run logged in to
 * the metadata service (MdsRequestContextInterceptor).
 */
public interface MdsBridgeService extends MdsIntercepted {
}
