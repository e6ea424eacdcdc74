/*
 * Reads, saves and deletes the current account's ACI entity mappings by handing them to the ACI
 * store under the account id that the resource support returns. The id is looked up again on each
 * call, so this singleton keeps no per-account state between requests.
 */
package com.appdynamics.netviz.ui.impl.resource.aci;

import com.appdynamics.netviz.api.dto.aci.AppdACIEntityMapping;
import com.appdynamics.netviz.api.service.aci.APICEntityMappingResource;
import com.appdynamics.netviz.impl.metadata.NetVizAciStore;
import com.appdynamics.netviz.ui.impl.resource.NetVizResourceSupport;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The ACI entities the current account's entities are mapped to, kept as the user enters them.
 */
@Singleton
public class APICEntityMappingResourceImpl implements APICEntityMappingResource {

    private final NetVizAciStore aciStore;
    private final NetVizResourceSupport support;

    @Inject
    public APICEntityMappingResourceImpl(NetVizAciStore aciStore, NetVizResourceSupport support) {
        this.aciStore = aciStore;
        this.support = support;
    }

    @Override
    public Collection<AppdACIEntityMapping> getMappings() throws ServerException {
        return aciStore.findMappings(support.currentAccountId());
    }

    @Override
    public void createOrUpdateMapping(Set<AppdACIEntityMapping> mappings) throws ServerException {
        // A null set is refused with a bad-request error before the store is reached; an empty set
        // is passed on to the store as it is.
        if (mappings == null) {
            throw NetVizResourceSupport.badRequest("No mappings");
        }
        aciStore.saveMappings(support.currentAccountId(), mappings);
    }

    /**
     * Removes the mappings of the given applications.
     */
    @Override
    public void deleteMappings(Set<Long> appIds) throws ServerException {
        // The store deletes by entity, so each application id is wrapped as an application entity
        // definition; for ids {3, 7} the store gets APPLICATION 3 and APPLICATION 7.
        List<EntityDefinition> applications = new ArrayList<>();
        for (Long appId : appIds) {
            applications.add(new EntityDefinition(EntityType.APPLICATION, appId));
        }
        aciStore.deleteMappings(support.currentAccountId(), applications);
    }
}
