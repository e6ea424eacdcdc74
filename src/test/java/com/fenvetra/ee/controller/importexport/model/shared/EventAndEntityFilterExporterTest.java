package com.fenvetra.ee.controller.importexport.model.shared;

import static org.mockito.Mockito.mock;
import static org.testng.Assert.assertNull;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.beans.model.IPolicyManagerInternal;

import org.testng.annotations.Test;

/**
 * A dashboard's health list that names a health rule deleted since is exported without that rule
 * instead of failing the export.
 */
public class EventAndEntityFilterExporterTest {

    @Test
    public void deletedHealthRuleGivesNoIdentifier() {
        IPolicyManagerInternal policyMgr = mock(IPolicyManagerInternal.class);
        EventAndEntityFilterExporter exporter = new EventAndEntityFilterExporter(null, null, null, null, null, null, null, null,
                null, policyMgr, null, null, null, null, null, null, null, null);

        assertNull(exporter.createEntityUniqueIdentifier(EntityType.POLICY, 42L));
    }
}
