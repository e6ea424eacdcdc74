/*
 * Declares the node health page metadata as a Guice singleton whose initializeMetadata hook only
 * ties its four fields (node name, tier, agent version and runtime version) to the general domain
 * NAME column. Unlike the hardware and memory pages, it attaches no backend path strings.
 */
package com.appdynamics.platform.apm.paging.metadata.page;

import com.appdynamics.platform.apm.paging.metadata.PageMetadata;
import com.appdynamics.platform.apm.paging.metadata.column.GeneralDomainColumn;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllNodesHealthStatsFields;

@Singleton
public class NodesHealthPageMetadata extends PageMetadata<AllNodesHealthStatsFields, String> {

    @Override
    protected void initializeMetadata() {

        registerFieldToBackendDomain(AllNodesHealthStatsFields.NODE_NAME, GeneralDomainColumn.NAME);
        registerFieldToBackendDomain(AllNodesHealthStatsFields.TIER, GeneralDomainColumn.NAME);
        registerFieldToBackendDomain(AllNodesHealthStatsFields.APP_AGENT_VERSION, GeneralDomainColumn.NAME);
        registerFieldToBackendDomain(AllNodesHealthStatsFields.VM_RUNTIME_VERSION, GeneralDomainColumn.NAME);
    }
}
