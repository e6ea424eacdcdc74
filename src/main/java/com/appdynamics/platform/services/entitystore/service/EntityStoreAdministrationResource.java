/*
 * Declares one JAX-RS POST operation that takes no arguments and returns nothing.
 */
package com.appdynamics.platform.services.entitystore.service;

import javax.ws.rs.POST;

public interface EntityStoreAdministrationResource {
    @POST
    void clearEntityCache();
}
