package com.appdynamics.controller.operator.impl;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * Bindings of the operator application's own injector: the one operator resource instance that
 * Jersey serves for every request.
 */
public class OperatorModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(OperatorServletResource.class).in(Singleton.class);
    }
}
