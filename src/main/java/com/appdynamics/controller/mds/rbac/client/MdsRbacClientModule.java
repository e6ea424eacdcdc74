package com.appdynamics.controller.mds.rbac.client;

import com.google.inject.PrivateModule;

/**
 * Private module of the RBAC client of the metadata services. Subclasses add their bindings in
 * addBindings and expose the keys other modules need in exposeBindings; only exposed keys are
 * visible outside.
 */
public class MdsRbacClientModule extends PrivateModule {

    @Override
    protected final void configure() {
        addBindings();
        exposeBindings();
    }

    /**
     * Binds the services of the RBAC client. The base client has no services of its own.
     */
    protected void addBindings() {
        // bindings are added by subclasses
    }

    /**
     * Exposes the keys bound in addBindings that other modules use.
     */
    protected void exposeBindings() {
        // keys are exposed by subclasses
    }
}
