/*
 * Reads a health rule's affected-entity criteria from UI-style JSON that gives only a type and
 * tier ids, converts it into an entity, and checks the stored component criteria type and the tier
 * ids it reads back.
 */
package com.fenvetra.ee.controller.entity;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvetra.ee.controller.api.constants.ComponentMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.OverallAffectedEntityMatchCriteria;

import javax.persistence.EntityManager;

import org.testng.annotations.Test;

/**
 * A health rule on specific tiers arrives from the UI with only its tier ids; the tiers' criteria
 * it stores is SPECIFIC (its type column is not null) and reads back with those ids.
 */
public class OverallAffectedMatchCriteriaEntityTest {

    @Test
    public void specificTiersFromTheUiAreStoredAsSpecific() throws Exception {
        ApplicationEntity application = new ApplicationEntity();
        application.setId(3L);
        ApplicationComponentEntity tier = new ApplicationComponentEntity();
        tier.setApplication(application);
        tier.setId(11L);
        EntityManager entityManager = mock(EntityManager.class);
        // Lets fromDTO resolve tier 11 through the mock; the tier belongs to the same application
        // as the entity.
        when(entityManager.find(ApplicationComponentEntity.class, 11L)).thenReturn(tier);
        // Reading through the base type relies on aemcType to pick
        // OverallAffectedEntityMatchCriteria, hence the cast.
        OverallAffectedEntityMatchCriteria dto = (OverallAffectedEntityMatchCriteria) new ObjectMapper().readValue(
                "{\"aemcType\":\"OVERALL_AFFECTED_EMC\",\"type\":\"SPECIFIC_TIERS\",\"componentIds\":[11]}",
                APolicyAffectedEntityMatchCriteria.class);

        OverallAffectedMatchCriteriaEntity entity = new OverallAffectedMatchCriteriaEntity();
        // The application is set before fromDTO runs and before the tier is resolved.
        entity.setApplication(application);
        entity.fromDTO(dto, entityManager);

        // The JSON says SPECIFIC_TIERS, while the stored criteria type is expected to be SPECIFIC.
        assertEquals(entity.getComponentMatchCriteria().getType(), ComponentMatchCriteriaType.SPECIFIC);
        // getIds turns the resolved components back into the id array [11].
        assertEquals(AEntity.getIds(entity.getComponents()), new long[] {11L});
    }
}
