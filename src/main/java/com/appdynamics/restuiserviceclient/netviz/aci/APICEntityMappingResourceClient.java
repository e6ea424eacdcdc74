/*
 * Lists, saves and deletes mappings between application entities and ACI entities at the mapping
 * endpoint. Reads decode through a Jackson TypeReference, writes send the whole set as the POST
 * body, and deletes carry the ids in the query string.
 */
package com.appdynamics.restuiserviceclient.netviz.aci;

import com.appdynamics.netviz.api.dto.aci.AppdACIEntityMapping;
import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Collection;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Client for aci Mapping
 *
 */
public class APICEntityMappingResourceClient extends AControllerRestServiceClient {

    public APICEntityMappingResourceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "netviz/aci/mapping";
    }

    @Override
    protected String getBaseUrl() {
        return "";
    }

    public Collection<AppdACIEntityMapping> getMappings () {
        final Object aciMappings = readGetUrl("", new TypeReference<Collection<AppdACIEntityMapping>>(){});
        return (Collection<AppdACIEntityMapping>) aciMappings;
    }

    public void createOrUpdateMapping(Set<AppdACIEntityMapping> appdACIEntityMappings) {
        readPostUrl("", appdACIEntityMappings, "");
    }

    /**
     * Joins the ids with commas, so {3, 7} becomes "?appIds=3,7", in the set's iteration order. An
     * empty set yields "?appIds=" with no ids after it.
     */
    public void deleteMappings(Set<Long> appIds) {
        String appIdsList = StringUtils.join(appIds, ',');
        readDeleteUrl("?appIds="+appIdsList,"", "");
    }
}
