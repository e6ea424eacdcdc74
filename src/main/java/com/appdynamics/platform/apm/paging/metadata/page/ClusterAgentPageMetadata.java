/*
 * Sets up cluster agent page metadata by mapping five page fields to the general name column; no
 * metric types are registered, so type lookups return null.
 */
package com.appdynamics.platform.apm.paging.metadata.page;

import com.appdynamics.platform.apm.paging.metadata.PageMetadata;
import com.appdynamics.platform.apm.paging.metadata.column.GeneralDomainColumn;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.pages.agents.ClusterAgentFieldsController;

@Singleton
public class ClusterAgentPageMetadata extends PageMetadata<ClusterAgentFieldsController,String> {

    @Override
    protected void initializeMetadata() {

        // Every field resolves to GeneralDomainColumn.NAME, so getMappedDomainColumn gives the
        // canonical name "name" for each and the domain column alone cannot tell the fields apart.
        registerFieldToBackendDomain(ClusterAgentFieldsController.AGENT_VERSION, GeneralDomainColumn.NAME);
        registerFieldToBackendDomain(ClusterAgentFieldsController.K8S_VERSION, GeneralDomainColumn.NAME);
        registerFieldToBackendDomain(ClusterAgentFieldsController.STATUS, GeneralDomainColumn.NAME);
        registerFieldToBackendDomain(ClusterAgentFieldsController.HOST_NAME, GeneralDomainColumn.NAME);
        registerFieldToBackendDomain(ClusterAgentFieldsController.MACHINE_ID, GeneralDomainColumn.NAME);

    }

    }
