/*
 * Guice module that binds the three topology service interfaces to their implementations, each as
 * a singleton so every injection point shares one instance.
 */
package com.appdynamics.topology.impl;

import com.appdynamics.topology.api.NodeDeleteService;
import com.appdynamics.topology.api.NodePurger;
import com.appdynamics.topology.api.NodeService;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

public class TopologyModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(NodePurger.class).to(NodePurgerImpl.class).in(Scopes.SINGLETON);
        bind(NodeDeleteService.class).to(NodeDeleteServiceImpl.class).in(Scopes.SINGLETON);
        bind(NodeService.class).to(NodeServiceImpl.class).in(Scopes.SINGLETON);
    }

}
