package com.appdynamics.mobileapp.api.newerapi;

import com.appdynamics.mobileapp.dto.v7.EntitySearchQueryV7;
import com.appdynamics.mobileapp.dto.v7.EntitySearchResponseV7;
import javax.ws.rs.container.AsyncResponse;
import javax.ws.rs.container.Suspended;

public interface EntitySearchMobileUiServiceV7 {

    /**
     * The entity types a plain search covers: applications, tiers, nodes and business transactions,
     * named by their entity class as the entity search expects.
     */
    String[] SEARCHABLE_ENTITIES = {
            "com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationEntity",
            "com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierEntity",
            "com.appdynamics.modules.apm.topology.impl.persistenceapi.model.NodeEntity",
            "com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BusinessTransactionEntity"};

    EntitySearchResponseV7 search(String searchText, Integer offset, Integer pagesize, AsyncResponse ar) throws Exception;

    EntitySearchResponseV7 advancedSearch(EntitySearchQueryV7 query, @Suspended AsyncResponse ar) throws Exception;
}
