/*
 * Guice module that binds the identity manager interface to IdentityManager as one shared instance
 * per injector.
 */
package com.appdynamics.auth;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;

public class AuthenticationModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(IIdentityManager.class).to(IdentityManager.class).in(Singleton.class);
    }
}
