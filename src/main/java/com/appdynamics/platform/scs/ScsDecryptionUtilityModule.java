/*
 * Guice module binding the SCS manager interface to the pass-through implementation without a
 * scope, so each injection gets a new instance.
 */
package com.appdynamics.platform.scs;

import com.google.inject.AbstractModule;

public class ScsDecryptionUtilityModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(IScsDecryptionUtilityManager.class).to(DummyScsDecryptionUtilityManager.class);
    }
}
