package com.appdynamics.platform.services.common;

import java.util.concurrent.Callable;

/***
 * Used to run tasks under the root request context for non web scenarios
 */
public interface BackgroundRequestContextSessionService {


    <T> T runAsRootContext(Callable<T> task) throws Exception;

    <T> T runAsRootContextWithOverride(Callable<T> task, Principal overrideRequestContext) throws Exception;
}
