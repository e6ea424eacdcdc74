/*
 * Handles agent registration events by resetting per-node state. The node id carried by the event
 * is used first to clear that node's transient event channel and then to close its transaction
 * discovery session. Both collaborators are looked up once from the Guice injector at
 * construction, and the pre-handle hook does nothing.
 */
package com.fenvetra.ee.controller.beans.events;

import com.appdynamics.controller.mds.config.BTDiscoveryManagerInternal;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.agent.event.ITransientEventManagerInternal;

@Singleton
public class AgentRegistrationEventHandler implements IEventHandler<AgentRegistrationEvent> {

    private ITransientEventManagerInternal transientEventManagerInternal;

    private BTDiscoveryManagerInternal transactionDiscoveryManager;

    public AgentRegistrationEventHandler(Injector injector) {
        this.transientEventManagerInternal = injector.getInstance(ITransientEventManagerInternal.class);
        this.transactionDiscoveryManager = injector.getInstance(BTDiscoveryManagerInternal.class);
    }

    @Override
    public void onBeforeHandleEvent(AgentRegistrationEvent event) {
        // no-op
    }

    @Override
    public void handleEvent(AgentRegistrationEvent event) throws Exception {
        // If clearing the channel throws, the exception leaves handleEvent and the discovery
        // session is not closed.
        transientEventManagerInternal.clearTransientEventChannel(event.getApplicationComponentNodeId());
        transactionDiscoveryManager.closeDiscoverySession(event.getApplicationComponentNodeId());
    }

    @Override
    public Class<AgentRegistrationEvent> getSupportedEventType() {
        return AgentRegistrationEvent.class;
    }
}
