package com.appdynamics.netviz.impl.resource.guice;

import com.appdynamics.netviz.impl.config.channel.requests.NetVizAgentConfigRequestHandler;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

/**
 * Binds the handlers of the network agents' configuration channel, one shared instance each.
 */
public class NetVizModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(NetVizAgentConfigRequestHandler.class).in(Scopes.SINGLETON);
    }
}
