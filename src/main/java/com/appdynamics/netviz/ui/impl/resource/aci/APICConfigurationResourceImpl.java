package com.appdynamics.netviz.ui.impl.resource.aci;

import com.appdynamics.netviz.api.dto.aci.APICConfiguration;
import com.appdynamics.netviz.api.service.aci.APICConfigurationResource;
import com.appdynamics.netviz.impl.metadata.NetVizAciStore;
import com.appdynamics.netviz.ui.impl.resource.NetVizResourceSupport;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * The configuration of the APIC controller of the current account's Cisco ACI fabric, kept as the
 * user enters it; the APIC itself is not called.
 */
@Singleton
public class APICConfigurationResourceImpl implements APICConfigurationResource {

    private final NetVizAciStore aciStore;
    private final NetVizResourceSupport support;

    @Inject
    public APICConfigurationResourceImpl(NetVizAciStore aciStore, NetVizResourceSupport support) {
        this.aciStore = aciStore;
        this.support = support;
    }

    /**
     * Null (no content) when the account has none.
     */
    @Override
    public APICConfiguration getAPICConfiguration() throws ServerException {
        return aciStore.findConfiguration(support.currentAccountId()).orElse(null);
    }

    @Override
    public void createOrUpdateAPICConfiguration(APICConfiguration acConfig) throws ServerException {
        if (acConfig == null) {
            throw NetVizResourceSupport.badRequest("No APIC configuration");
        }
        aciStore.saveConfiguration(support.currentAccountId(), acConfig);
    }
}
