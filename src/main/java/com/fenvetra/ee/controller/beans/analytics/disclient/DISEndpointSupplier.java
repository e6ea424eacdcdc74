/*
 * Resolves an account name subdomain to the endpoint that calls target.
 */
package com.fenvetra.ee.controller.beans.analytics.disclient;

import com.appdynamics.platform.rest.client.Endpoint;

public interface DISEndpointSupplier {
    Endpoint get(String accountNameSubDomain);
}
