/*
 * Runs a two-element ADQL multi-query through AdqlQueryUtil.applyAccessFilterToQuery for a user
 * whose only visible event type is the first element's journey, and expects the whole query to be
 * flagged unauthorized.
 */
package com.fenvetra.ee.controller.beans.util;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertTrue;

import com.appdynamics.analytics.shared.rest.dto.rbac.AggregateEventTypeInfo;
import com.appdynamics.analytics.shared.rest.dto.rbac.EventAccessPermissions;
import com.fenvetra.ee.controller.api.dto.AccountKeysInfo;
import com.fenvetra.ee.controller.beans.analytics.bizjourney.BizJourneyManager;
import com.fenvetra.ee.controller.beans.util.AdqlQueryUtil.QueryEventTypeInfo;

import java.util.Collections;
import java.util.Optional;

import org.testng.annotations.Test;

/**
 * Each element of a multi-query is checked against the user's event access on its own.
 */
public class AdqlQueryUtilTest {

    @Test
    public void multiQueryDeniesLaterEventTypeTheUserMayNotSee() throws Exception {
        // Both flags are false and there are no per-type entries, so the only visibility the user
        // has comes from the journey stubs below.
        EventAccessPermissions permissions = new EventAccessPermissions(false, false, Collections.emptyMap());
        AggregateEventTypeInfo journey = new AggregateEventTypeInfo();
        BizJourneyManager bizJourneyManager = mock(BizJourneyManager.class);
        // The catch-all stub must come first, because Mockito uses the latest matching stub:
        // checkout_journey gets the journey, and every other name, transactions included, gets an
        // empty result.
        when(bizJourneyManager.findEventTypesInDefinition(any(), any(), any())).thenReturn(Optional.empty());
        when(bizJourneyManager.findEventTypesInDefinition(eq("checkout_journey"), any(), any())).thenReturn(Optional.of(journey));
        when(bizJourneyManager.isBizJourneyDefinitionVisible(journey, permissions)).thenReturn(true);

        QueryEventTypeInfo info = AdqlQueryUtil.applyAccessFilterToQuery(
                "[{\"query\":\"SELECT * FROM checkout_journey\"},{\"query\":\"SELECT * FROM transactions\"}]",
                permissions, bizJourneyManager, new AccountKeysInfo());

        // Only the second element, SELECT * FROM transactions, names an event type with no visible
        // journey, so this flag has to come from the per-element check.
        assertTrue(info.isUnauthorizedQuery());
    }
}
