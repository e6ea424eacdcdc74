/*
 * Derives the account's ACI tenants from its stored entity mappings, not from the APIC: it reads
 * every mapping of the current account and keeps the distinct ACI entities whose type is tenant.
 */
package com.appdynamics.netviz.ui.impl.resource.aci;

import com.appdynamics.netviz.api.dto.aci.ACIEntity;
import com.appdynamics.netviz.api.dto.aci.ACIEntityType;
import com.appdynamics.netviz.api.dto.aci.AppdACIEntityMapping;
import com.appdynamics.netviz.api.service.aci.APICTenantsResource;
import com.appdynamics.netviz.impl.metadata.NetVizAciStore;
import com.appdynamics.netviz.ui.impl.resource.NetVizResourceSupport;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The ACI tenants the controller holds for the current account: those its entities are mapped to.
 * The APIC is not asked for its tenants.
 */
@Singleton
public class APICTenantsResourceImpl implements APICTenantsResource {

    private final NetVizAciStore aciStore;
    private final NetVizResourceSupport support;

    @Inject
    public APICTenantsResourceImpl(NetVizAciStore aciStore, NetVizResourceSupport support) {
        this.aciStore = aciStore;
        this.support = support;
    }

    @Override
    public Collection<ACIEntity> getTenants() throws ServerException {
        // The linked set drops a tenant that several entities map to, as ACIEntity's equality
        // defines it, and keeps the order in which the store returned the mappings.
        Set<ACIEntity> tenants = new LinkedHashSet<>();
        for (AppdACIEntityMapping mapping : aciStore.findMappings(support.currentAccountId())) {
            // Mappings without an ACI entity are skipped before its type is read, and entities of
            // any type other than tenant are left out.
            if (mapping.getAciEntity() != null && mapping.getAciEntity().getType() == ACIEntityType.TENANT) {
                tenants.add(mapping.getAciEntity());
            }
        }
        return tenants;
    }
}
