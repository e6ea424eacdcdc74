/*
 * Exposes the entity store administration that BaseMetadataServiceImpl provides as one Guice
 * singleton under the path v1/authservice/entitystoreadministration, wired with an
 * EntityStoreLifecycleListener and an EntityHelper.
 */
package com.appdynamics.platform.services.auth.impl.service;

import com.appdynamics.platform.services.entitystore.EntityStoreLifecycleListener;
import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.impl.service.BaseMetadataServiceImpl;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import javax.ws.rs.Path;

/**
 * The authentication service: runs and stops the entity store of the auth schema.
 */
@Singleton
@Path("v1/authservice/entitystoreadministration")
public class AuthenticationService extends BaseMetadataServiceImpl<EntityStoreLifecycleListener> {

    @Inject
    public AuthenticationService(EntityStoreLifecycleListener persistenceLifecycleListener,
                                 EntityHelper entityHelper) {
        // Both collaborators go to the base class unchanged; this class adds no state or endpoints
        // of its own.
        super(persistenceLifecycleListener, entityHelper);
    }
}
