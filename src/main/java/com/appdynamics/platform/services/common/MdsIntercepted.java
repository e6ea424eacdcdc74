package com.appdynamics.platform.services.common;

/**
 * Intercept classes implementing this interface.
 */

public interface MdsIntercepted {
}
