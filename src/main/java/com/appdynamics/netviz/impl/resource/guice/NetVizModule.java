/*
 * Registers with Guice the network agent request and response handlers, the agent manager, the
 * metadata store and the metadata cache. Each is scoped as a singleton, so every class injected
 * from the same injector shares one instance, and with it one view of the stored data.
 */
package com.appdynamics.netviz.impl.resource.guice;

import com.appdynamics.netviz.api.config.INetVizAgentManager;
import com.appdynamics.netviz.api.metadata.INetVizMetadataCache;
import com.appdynamics.netviz.impl.config.NetVizAgentManager;
import com.appdynamics.netviz.impl.config.channel.requests.ActiveFlowGroupRequestsHandler;
import com.appdynamics.netviz.impl.config.channel.requests.FlowGroupRequestsHandler;
import com.appdynamics.netviz.impl.config.channel.requests.IPMetadataRequestHandler;
import com.appdynamics.netviz.impl.config.channel.requests.NetVizAgentConfigRequestHandler;
import com.appdynamics.netviz.impl.config.channel.response.INetVizAgentConfigResponseHandler;
import com.appdynamics.netviz.impl.config.channel.response.NetVizAgentConfigResponseHandler;
import com.appdynamics.netviz.impl.metadata.NetVizMetadataCache;
import com.appdynamics.netviz.impl.metadata.NetVizMetadataStore;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

/**
 * Binds the handlers of the network agents' configuration channel, the agent manager, the store of
 * what the agents report and the metadata cache, one shared instance each.
 */
public class NetVizModule extends AbstractModule {

    @Override
    protected void configure() {
        // These handlers are bound to themselves, so they are injected by their concrete class;
        // without the scope, each injection point would get a new handler.
        bind(NetVizAgentConfigRequestHandler.class).in(Scopes.SINGLETON);
        bind(FlowGroupRequestsHandler.class).in(Scopes.SINGLETON);
        bind(IPMetadataRequestHandler.class).in(Scopes.SINGLETON);
        bind(ActiveFlowGroupRequestsHandler.class).in(Scopes.SINGLETON);
        bind(NetVizMetadataStore.class).in(Scopes.SINGLETON);
        // Only the interface key carries the singleton scope here. Injecting the implementation
        // class directly uses a separate binding and need not give the same instance.
        bind(INetVizMetadataCache.class).to(NetVizMetadataCache.class).in(Scopes.SINGLETON);
        bind(INetVizAgentManager.class).to(NetVizAgentManager.class).in(Scopes.SINGLETON);
        bind(INetVizAgentConfigResponseHandler.class).to(NetVizAgentConfigResponseHandler.class).in(Scopes.SINGLETON);
    }
}
