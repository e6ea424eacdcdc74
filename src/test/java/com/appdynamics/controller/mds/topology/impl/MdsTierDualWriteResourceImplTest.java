/*
 * Checks the Model.Tier that createMdsEntity passes to the tier resource for a controller tier.
 * The tier type must follow the agent type of the tier's component type, the parent must be the
 * application's MDS GUID, and the name must be kept. The helper written builds the tier and the
 * mocks for one agent type, runs the write and returns the captured tier, so each test only
 * asserts on its fields.
 */
package com.appdynamics.controller.mds.topology.impl;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.controller.mds.topology.TierEntityLoader;
import com.appdynamics.modules.apm.topology.dto.Model;
import com.appdynamics.modules.apm.topology.service.TierResource;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ComponentType;

import org.mockito.ArgumentCaptor;
import org.testng.annotations.Test;

/**
 * A tier is written to the metadata service under its application, with the tier type of its
 * agent (a DB collector's: a database server's), which the service requires of every tier it keeps.
 */
public class MdsTierDualWriteResourceImplTest {

    @Test
    public void newTierIsWrittenWithTheTypeOfItsAgent() {
        // A .NET app agent tier must come out as a .NET application server tier.
        Model.Tier written = written(AgentType.DOT_NET_APP_AGENT);
        assertEquals(written.getType(), Model.Tier.TierType.DOT_NET_APPLICATION_SERVER);
        // The parent id comes from the mapping lookup stubbed in written for application 5, not
        // from the tier loader.
        assertEquals(written.getParentApplicationReference().getId(), "app-guid");
        assertEquals(written.getName(), "Tier 1");
    }

    /** The DB collectors' "Database Server" tier is a database server's in the metadata service. */
    @Test
    public void dbCollectorTierIsWrittenAsADatabaseServer() {
        assertEquals(written(AgentType.DB_COLLECTOR).getType(), Model.Tier.TierType.DATABASE_SERVER);
    }

    /**
     * Builds tier 7, named "Tier 1", under application 5 with the given agent type, writes it, and
     * returns what reached TierResource.create.
     */
    private static Model.Tier written(AgentType agentType) {
        TierResource tierResource = mock(TierResource.class);
        MdsMappingRowManager mappings = mock(MdsMappingRowManager.class);
        // The tier's application id 5 is resolved to its MDS GUID through the mapping row manager.
        when(mappings.getMdsGuidForEntity(EntityType.APPLICATION, 5L)).thenReturn("app-guid");
        TierEntityLoader loader = mock(TierEntityLoader.class);
        // The account lookup is keyed by the tier's own id, 7, not by its application's.
        when(loader.getMdsAccountIdForEntity(7L)).thenReturn("account-guid");
        ComponentType type = new ComponentType();
        type.setAgentType(agentType);
        ApplicationComponent tier = new ApplicationComponent();
        tier.setId(7L);
        tier.setName("Tier 1");
        tier.setApplicationId(5L);
        tier.setComponentType(type);

        new MdsTierDualWriteResourceImpl(mock(RequestContextSessionService.class), mappings, tierResource, loader)
                .createMdsEntity(tier);

        // The captor records the Model.Tier passed to create; verify fails unless create was
        // called exactly once.
        ArgumentCaptor<Model.Tier> written = ArgumentCaptor.forClass(Model.Tier.class);
        verify(tierResource).create(written.capture());
        return written.getValue();
    }
}
