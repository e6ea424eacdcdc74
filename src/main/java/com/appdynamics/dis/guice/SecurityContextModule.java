/*
 * Guice module that makes every injection of SecurityContextHelper receive
 * SecurityContextHelperImpl.
 */
package com.appdynamics.dis.guice;

import com.appdynamics.dis.metadata.SecurityContextHelperImpl;
import com.appdynamics.dis.security.SecurityContextHelper;
import com.google.inject.AbstractModule;

/**
 * Module for {@link SecurityContextHelper}
 */
public class SecurityContextModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(SecurityContextHelper.class).to(SecurityContextHelperImpl.class);
    }
}
