/*
 * Guice checked provider for request contexts, so get surfaces UnauthorizedAccessException to
 * callers as a declared exception.
 */
package com.appdynamics.platform;

import com.google.inject.throwingproviders.CheckedProvider;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;

/**
 * Injectable provider for {@link RequestContext}
 *
 */
public interface RequestContextProvider<T> extends CheckedProvider<T> {

    T get() throws UnauthorizedAccessException;
}
