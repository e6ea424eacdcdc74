/*
 * Checks that importing a specific-entity-names criteria for tiers that lists no tier yields an
 * infrastructure match criteria of type SPECIFIC_TIERS with an empty component list. The importer
 * gets the two leading true flags, the tier entity type, a mocked logger wrapper and a fresh
 * import result, and null for every other collaborator.
 */
package com.fenvetra.ee.controller.importexport.model.shared;

import static org.mockito.Mockito.mock;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.InfrastructureAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.config.xml.BaseImportExportResult;
import com.fenvetra.ee.controller.config.xml.ILoggerWrapper;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.InfrastructureAffectedMatchCriteriaEntity;
import com.fenvetra.ee.controller.importexport.model.shared.filters.entity.SpecificEntityNamesMatchCriteriaTemplate;

import org.testng.annotations.Test;

/**
 * A tier template dashboard may hold a specific-tiers criteria that names no tier; its import
 * builds that criteria with no tiers.
 */
public class EventAndEntityFilterImporterTest {

    @Test
    public void tierTemplateDashboardCriteriaWithoutTierNamesIsImported() throws Exception {
        EventAndEntityFilterImporter importer = new EventAndEntityFilterImporter(true, true, EntityType.APPLICATION_COMPONENT,
                null, null, null, null, null, null, null, null, null, null, null, mock(ILoggerWrapper.class),
                new BaseImportExportResult(), null, null, null, null, null, null, null);
        SpecificEntityNamesMatchCriteriaTemplate criteria = new SpecificEntityNamesMatchCriteriaTemplate();
        // Only the entity type is set and the name list is left untouched, which is the no-names
        // case under test.
        criteria.setEntityType(EntityType.APPLICATION_COMPONENT);

        // A bare ApplicationEntity is the owner, and the cast relies on the tier case producing an
        // infrastructure criteria.
        InfrastructureAffectedMatchCriteriaEntity result =
                (InfrastructureAffectedMatchCriteriaEntity) importer.handleEntityMatchCriteria(new ApplicationEntity(), criteria);

        assertEquals(result.getType().get(), InfrastructureAffectedEntityMatchCriteriaType.SPECIFIC_TIERS);
        // Calling isEmpty also requires the components to be a non-null collection, since a null
        // would throw here.
        assertTrue(result.getComponents().isEmpty());
    }
}
