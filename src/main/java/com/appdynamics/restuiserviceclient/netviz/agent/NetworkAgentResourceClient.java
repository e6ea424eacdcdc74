/*
 * Reads and configures network agents on the controller's agents endpoint. getAgents lists the
 * agents, and configureByIds POSTs one configuration action for a group of agents and returns a
 * state map keyed by agent id. getPCAPSettingsByIds reads packet capture settings for the same
 * kind of id string. In both id methods the agent ids travel as a single string in the agentIds
 * query parameter.
 */
package com.appdynamics.restuiserviceclient.netviz.agent;

import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigAction;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigActionState;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentWrapper;
import com.appdynamics.netviz.api.dto.pcap.PacketCaptureSettings;
import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client to get network agents
 *
 */
public class NetworkAgentResourceClient extends AControllerRestServiceClient {

    private Gson gson = new Gson();

    public NetworkAgentResourceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "netviz/agents";
    }

    @Override
    protected String getBaseUrl() {
        return "";
    }

    /**
     * get the list of all network agent JSON representation
     * @return the list of network agents
     */
    public List<NetVizAgentWrapper> getAgents() {
        final Object agents = this.readGetUrl("", new TypeToken<List<NetVizAgentWrapper>>(){});
        return (List<NetVizAgentWrapper>) agents;
    }

    /**
     * uniqueHostIds is appended to the query as given, with no encoding, so the caller formats the
     * id list. The action is the POST body, and the result is cast to a map keyed by agent id.
     */
    public Map<Long, NetVizAgentConfigActionState> configureByIds(String uniqueHostIds, NetVizAgentConfigAction operation) {
        final Object agent = readPostUrl("/configuration?agentIds="+uniqueHostIds, operation, new HashMap());
        return (Map<Long, NetVizAgentConfigActionState>) agent;

    }

    public Map<Long, PacketCaptureSettings> getPCAPSettingsByIds(String uniqueHostIds) {
        final Object pcapSettingsAllAgentsInApm = readGetUrl("pcapsettings?agentIds="+uniqueHostIds, new TypeToken<Map<Long, PacketCaptureSettings>>() {});
        return (Map<Long, PacketCaptureSettings>) pcapSettingsAllAgentsInApm;
    }
}
