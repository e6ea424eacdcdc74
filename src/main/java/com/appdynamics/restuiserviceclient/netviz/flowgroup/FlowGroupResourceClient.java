/*
 * Reads flow groups, resolves a flow group against a call chain, and asks for an APIC troubleshoot
 * URL, all through the controller's netviz flowgroups service. Each method builds a relative path
 * or query and then calls the inherited readGetUrl or readPostUrl with a Jackson TypeReference
 * that names the expected response type. The three-argument getFlowGroups is a shortcut that
 * delegates to the five-argument form.
 */
package com.appdynamics.restuiserviceclient.netviz.flowgroup;

import com.appdynamics.netviz.api.dto.metadata.CallChain;
import com.appdynamics.netviz.api.dto.ui.FlowGroupUiDto;
import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

public class FlowGroupResourceClient extends AControllerRestServiceClient {

    public FlowGroupResourceClient(final ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "netviz/flowgroups";
    }

    @Override
    protected String getBaseUrl() {
        return "";
    }

    /**
     * Retrieves the list of flow groups for a network entity
     *
     * @return the list of flow groups for a network entity
     */
    public List<FlowGroupUiDto> getFlowGroups(final Long apmEntityId, final String apmEntityType, final String timeRange, final String ids, final String metricType) {
        // The metricType argument is sent under the key flowgroupType, and the other arguments use
        // their own names as keys.
        final String urlPath = "?apmEntityId=" + apmEntityId + "&apmEntityType=" + apmEntityType + "&timeRange=" + timeRange + "&ids=" + ids + "&flowgroupType=" + metricType;
        final List<FlowGroupUiDto> connectedNetworkEntities = readGetUrl(urlPath, new TypeReference<List<FlowGroupUiDto>>() {
                                                                        });
        return connectedNetworkEntities;
    }

    public List<FlowGroupUiDto> getFlowGroups(final Long apmEntityId, final String apmEntityType, final String timeRange) {
        // An empty ids value still produces &ids= in the query, and the type defaults to UNMAPPED.
        final List<FlowGroupUiDto> connectedNetworkEntities = getFlowGroups(apmEntityId, apmEntityType, timeRange, "", "UNMAPPED");

        return connectedNetworkEntities;
    }

    /**
     * Retrieves a flow group given its id
     *
     * @return the flow group
     */
    public FlowGroupUiDto getFlowGroup(final Long flowGroupId) {
        // The flow group id alone forms the relative path, so no query string is added.
        final FlowGroupUiDto flowGroup = readGetUrl(Long.toString(flowGroupId), new TypeReference<FlowGroupUiDto>() {

        });
        return flowGroup;
    }

    /**
     * Resolves a flow group with the given call chain
     *
     * @return the result returned by the resolve call
     */
    public boolean resolve(final long flowGroupId, final CallChain callChain) {
        // Posts the call chain as the body to <id>/resolve and reads the reply as a Boolean, which
        // is unboxed into the primitive result; for id 12 the path is 12/resolve.
        final boolean value = readPostUrl(flowGroupId + "/" + "resolve", callChain, new TypeReference<Boolean>() {
                                          });
        return value;
    }

    public String getApicTroubleshootUrl(final String srcAddress, final String dstAddress) {
        // The source and destination addresses go into the srcIp and destIp keys, and the reply is
        // read as a single String.
        final String urlPath = "apic/troubleshooturl" + "?srcIp=" + srcAddress + "&destIp=" + dstAddress;
        final String troubleshootUrl = readGetUrl(urlPath, new TypeReference<String>() {
        });
        return troubleshootUrl;
    }

}
