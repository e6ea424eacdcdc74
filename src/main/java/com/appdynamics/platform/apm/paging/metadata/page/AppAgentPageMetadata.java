/*
 * Sets up the agent page metadata by mapping each agent page field to the agent column of the same
 * name; no backend types are registered, so getMappedFields and getMappedBackendTypes return null
 * for this page.
 */
package com.appdynamics.platform.apm.paging.metadata.page;

import com.appdynamics.platform.apm.paging.metadata.PageMetadata;
import com.appdynamics.platform.apm.paging.metadata.column.AppAgentColumn;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.pages.agents.AppAgentFields;

@Singleton
public class AppAgentPageMetadata extends PageMetadata<AppAgentFields,AppAgentColumn> {

    /**
     * The base constructor runs this hook before any subclass constructor body, so every
     * getMappedDomainColumn lookup is ready once the singleton is built.
     */
    @Override
    protected void initializeMetadata() {

        // setup field to backend column mapping
        registerFieldToBackendDomain(AppAgentFields.ALL_MONITORING_DISABLED, AppAgentColumn.ALL_MONITORING_DISABLED);
        registerFieldToBackendDomain(AppAgentFields.APPLICATION, AppAgentColumn.APPLICATION);
        registerFieldToBackendDomain(AppAgentFields.DISABLED, AppAgentColumn.DISABLED);
        registerFieldToBackendDomain(AppAgentFields.HOST_ID, AppAgentColumn.HOST_ID);
        registerFieldToBackendDomain(AppAgentFields.NODE, AppAgentColumn.NODE);
        registerFieldToBackendDomain(AppAgentFields.TIER, AppAgentColumn.TIER);
        registerFieldToBackendDomain(AppAgentFields.VERSION, AppAgentColumn.VERSION);

    }

}
