/*
 * Tests the network agent resource over a mocked metadata store, agent manager and resource
 * support, with the current account fixed at 7. Listing reads the account's agents from the store,
 * then asks the agent manager for application names and last action states keyed by agent id, and
 * wraps each agent. Configuring parses a comma-separated id string and keeps only ids among the
 * account's stored agents. It passes that set to the agent manager and returns the state map it
 * gets back.
 */
package com.appdynamics.netviz.ui.impl.resource.agent;

import com.appdynamics.netviz.api.config.INetVizAgentManager;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgent;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigAction;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigActionState;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentWrapper;
import com.appdynamics.netviz.impl.metadata.NetVizMetadataStore;
import com.appdynamics.netviz.ui.impl.resource.NetVizResourceSupport;
import org.testng.annotations.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anySet;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

public class NetworkAgentResourceImplTest {

    /**
     * Uses the host string both as unique host id and as host name, so one argument sets up both
     * fields.
     */
    private static NetVizAgent agent(long id, String host) {
        NetVizAgent agent = new NetVizAgent();
        agent.setUniqueHostId(host);
        agent.setId(id);
        agent.setHostName(host);
        return agent;
    }

    /**
     * The agent list answers the account's stored agents with the applications they report for.
     */
    @Test
    public void listsTheAccountsStoredAgentsWithTheirApplications() throws Exception {
        NetVizMetadataStore store = mock(NetVizMetadataStore.class);
        INetVizAgentManager agentManager = mock(INetVizAgentManager.class);
        NetVizResourceSupport support = mock(NetVizResourceSupport.class);
        when(support.currentAccountId()).thenReturn(7L);
        when(store.findAgentsByAccount(7L)).thenReturn(Arrays.asList(agent(1, "host-a"), agent(2, "host-b")));
        // Only agent 1 has application names; agent 2 is left out of the map so the test shows
        // what a missing entry becomes.
        when(agentManager.getApplicationsByAgentId(anySet()))
                .thenReturn(Collections.singletonMap(1L, Collections.singletonList("G2App")));
        // An empty map of last action states, so the listing must cope when no agent has a
        // recorded action.
        when(agentManager.getLastAgentConfigActionStatus(anySet())).thenReturn(Collections.emptyMap());

        List<NetVizAgentWrapper> agents = new NetworkAgentResourceImpl(store, agentManager, support).getAgents();

        // Both stored agents are listed, in the store's order, with "host-a" first.
        assertEquals(agents.size(), 2);
        assertEquals(agents.get(0).getNetVizAgent().getHostName(), "host-a");
        assertEquals(agents.get(0).getApplicationNames(), Collections.singletonList("G2App"));
        // Agent 2 has no entry in the manager's map and gets an empty list of application names
        // rather than null.
        assertEquals(agents.get(1).getApplicationNames(), Collections.emptyList());
    }

    /**
     * A configuration action goes only to the listed agents that belong to the account.
     */
    @Test
    public void configuresOnlyTheAccountsAgents() throws Exception {
        NetVizMetadataStore store = mock(NetVizMetadataStore.class);
        INetVizAgentManager agentManager = mock(INetVizAgentManager.class);
        NetVizResourceSupport support = mock(NetVizResourceSupport.class);
        when(support.currentAccountId()).thenReturn(7L);
        when(store.findAgentsByAccount(7L)).thenReturn(Collections.singletonList(agent(1, "host-a")));
        // The account owns only agent 1; this set is what the manager must receive.
        Set<Long> own = Collections.singleton(1L);
        // The stub matches only the exact set {1}. If id 99 were passed along, the stub would not
        // match and the expected PENDING map would not come back.
        when(agentManager.configureAgentActionByAgentIds(eq(own), any(NetVizAgentConfigAction.class)))
                .thenReturn(Optional.of(Collections.singletonMap(1L, NetVizAgentConfigActionState.PENDING)));

        // Id 99 in "1,99" is not among account 7's stored agents and is dropped before the manager
        // is called.
        Map<Long, NetVizAgentConfigActionState> states = new NetworkAgentResourceImpl(store, agentManager, support)
                .configureByIds("1,99", new NetVizAgentConfigAction());

        assertEquals(states, Collections.singletonMap(1L, NetVizAgentConfigActionState.PENDING));
        // Confirms the manager was called once with {1} alone.
        verify(agentManager).configureAgentActionByAgentIds(eq(own), any(NetVizAgentConfigAction.class));
    }
}
