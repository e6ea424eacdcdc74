/*
 * Sets up machine agent page metadata by mapping five page fields, including ENABLED and
 * APPLICATION_NAMES, to the general name column, with no metric types registered.
 */
package com.appdynamics.platform.apm.paging.metadata.page;

import com.appdynamics.platform.apm.paging.metadata.PageMetadata;
import com.appdynamics.platform.apm.paging.metadata.column.GeneralDomainColumn;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.pages.agents.MachineServerAgentsFieldsController;

@Singleton
public class MachineAgentsPageMetadata extends PageMetadata<MachineServerAgentsFieldsController, String> {

    @Override
    protected void initializeMetadata() {

        // getMappedDomainColumn returns NAME for each of these fields and null for any field not
        // listed, which lets callers spot unmapped fields.
        registerFieldToBackendDomain(MachineServerAgentsFieldsController.AGENT_VERSION, GeneralDomainColumn.NAME);
        registerFieldToBackendDomain(MachineServerAgentsFieldsController.APPLICATION_NAMES, GeneralDomainColumn.NAME);
        registerFieldToBackendDomain(MachineServerAgentsFieldsController.ENABLED, GeneralDomainColumn.NAME);
        registerFieldToBackendDomain(MachineServerAgentsFieldsController.HOST_NAME, GeneralDomainColumn.NAME);
        registerFieldToBackendDomain(MachineServerAgentsFieldsController.MACHINE_ID, GeneralDomainColumn.NAME);

    }
}
