/*
 * Resolves the calling account's id from the request context for the universal agent resources.
 */
package com.appdynamics.ua.controller.rest.impl;

import com.appdynamics.platform.IControllerRequestContextService;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import javax.ws.rs.WebApplicationException;

/**
 * The account of the universal agent calling.
 */
@Singleton
public class UaAgentSupport {

    private final IControllerRequestContextService requestContextService;

    @Inject
    public UaAgentSupport(IControllerRequestContextService requestContextService) {
        this.requestContextService = requestContextService;
    }

    public long currentAccountId() {
        try {
            return requestContextService.getCurrentAccountId();
        } catch (Exception e) {
            // Any exception from the context lookup, whatever its type, reaches the client as 401
            // Unauthorized. The resources here call this before any database work.
            throw new WebApplicationException(e, 401);
        }
    }
}
