/*
 * Singleton that returns the caller's principal by asking the container on every call, so the
 * result is whatever the container holds then.
 */
package com.appdynamics.platform;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;

@Singleton
public class PrincipalContextProvider {
    private final Container container;

    @Inject
    public PrincipalContextProvider(Container container) {
        this.container = container;
    }

    public PrincipalContext get() throws UnauthorizedAccessException {
        return container.getPrincipalContext();
    }
}
