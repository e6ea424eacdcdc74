/*
 * Reads network links, and the flow groups on a link, from the controller's netviz networklinks
 * service. Each method forms a relative path or query and hands it, with a Jackson TypeReference
 * for the expected type, to the inherited readGetUrl. The two-argument getFlowGroupsByLinkId fills
 * in defaults and delegates to the five-argument form.
 */
package com.appdynamics.restuiserviceclient.netviz.link;

import com.appdynamics.netviz.api.dto.ui.FlowGroupUiDto;
import com.appdynamics.netviz.api.dto.ui.NetworkLinkWrapper;
import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

public class NetworkLinkResourceClient extends AControllerRestServiceClient {

    public NetworkLinkResourceClient(final ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "netviz/networklinks";
    }

    @Override
    protected String getBaseUrl() {
        return "";
    }


    /**
     * Retrieves the NetworkLinkWrapper given its id
     *
     * @return NetworkLinkWrapper object
     */
    public NetworkLinkWrapper getNetworkLink(final Long id) {
        // The id alone forms the path, so one NetworkLinkWrapper is read with no query string.
        final NetworkLinkWrapper networkLinkUiDto = readGetUrl(Long.toString(id), new TypeReference<NetworkLinkWrapper>() {
        });

        return networkLinkUiDto;
    }

    /**
     * Retrieves the list of NetworkLinkWrappers
     *
     * @return the list of NetworkLinkWrapper objects
     */
    public List<NetworkLinkWrapper> getNetworkLinks(final String ids) {

        // The ids string is sent as given in the ids key, and the reply is read as a list.
        final List<NetworkLinkWrapper> networkLinkUiDto = readGetUrl("?ids=" + ids, new TypeReference<List<NetworkLinkWrapper>>() {
        });

        return networkLinkUiDto;
    }

    /**
     * Retrieves the list of FlowGroups for a networkLink given its id
     *
     * @return the list of flowgroups for a networkLink
     */
    public List<FlowGroupUiDto> getFlowGroupsByLinkId(final Long id, final String timeRange, final String ids, final Long apmEntityId, final String apmEntityType) {
        // This query uses the keys entityId and entityType, not the apmEntityId and apmEntityType
        // keys of the metrics clients, so keep them apart when editing. For example, link 4 gives
        // 4/flowgroups?timeRange=...&flowGroupIds=...&entityId=...
        final String urlPath = id + "/" + "flowgroups" + "?timeRange=" + timeRange + "&flowGroupIds=" + ids + "&entityId=" + apmEntityId + "&entityType=" + apmEntityType;
        final List<FlowGroupUiDto> flowGroups = readGetUrl(urlPath, new TypeReference<List<FlowGroupUiDto>>() {
        });
        return flowGroups;
    }

    public List<FlowGroupUiDto> getFlowGroupsByLinkId(final Long id, final String timeRange) {
        // The defaults are an empty flowGroupIds value, entity id -1 and an empty entity type.
        final List<FlowGroupUiDto> flowGroups = getFlowGroupsByLinkId(id, timeRange, "", -1L, "");
        return flowGroups;
    }


}
