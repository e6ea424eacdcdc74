/*
 * Lists the network links between a source APM entity and a destination APM entity. The single
 * method sends both ends as id and type query parameters on the apmlink networklinks endpoint, and
 * decodes the reply as a list of NetworkLinkWrapper.
 */
package com.appdynamics.restuiserviceclient.netviz.apm;

import com.appdynamics.netviz.api.dto.ui.NetworkLinkWrapper;
import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

/**
 * Client for network links between APM entities
 *
 */
public class ApmLinkResourceClient extends AControllerRestServiceClient {

    public ApmLinkResourceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "netviz/apmlink/networklinks";
    }

    @Override
    protected String getBaseUrl() {
        return "";
    }

    /**
     * Unlike the link metrics client, this sends no timeRange. A null id is concatenated into the
     * query as the text "null".
     */
    public List<NetworkLinkWrapper> getNetworkLinks(Long sourceEntityId, String sourceEntityType,
                                   Long destinationEntityId, String destinationEntityType) {
        final Object networkLinks = readGetUrl("?sourceId="+sourceEntityId+"&sourceType="+sourceEntityType+"&destinationId="+destinationEntityId+"&destinationType="+destinationEntityType,
                new TypeReference<List<NetworkLinkWrapper>>() {});
        return (List<NetworkLinkWrapper>) networkLinks;
    }


}
