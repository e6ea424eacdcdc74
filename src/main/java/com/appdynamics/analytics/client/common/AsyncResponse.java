package com.appdynamics.analytics.client.common;

import java.util.concurrent.Future;

/**
 * The pending response of an asynchronous call to an analytics service.
 */
public interface AsyncResponse<T> extends Future<T> {
}
