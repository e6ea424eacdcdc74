/*
 * Feeds a query whose WHERE text closes a parenthesis and opens another, so a condition wrapped in
 * parentheses would not restrict its second half. applyEventAccessPermissionsToQuery is expected
 * to return null instead of a rewritten query.
 */
package com.appdynamics.analytics.shared.rest.client.adql;

import static org.testng.Assert.assertNull;

import com.appdynamics.analytics.shared.rest.dto.rbac.EventAccessPermissions;

import java.util.Collections;

import org.testng.annotations.Test;

/**
 * The allowed field values restrict the whole WHERE condition of a query.
 */
public class EventAccessFilterEnforcerTest {

    @Test
    public void conditionClosingItsParenthesesIsNotFiltered() {
        // The map is what restricts here: the application field of BIZ_TXN events may only be
        // shop.
        EventAccessPermissions permissions = new EventAccessPermissions(false, false, Collections.singletonMap(
                SchemaNameConstants.BIZ_TXN, Collections.singletonMap("application", Collections.singleton("shop"))));

        String query = EventAccessFilterEnforcer.applyEventAccessPermissionsToQuery(
                EventAccessFilterQueryMetadata.getEventAccessFilterQueryMetadata(
                        "SELECT * FROM transactions WHERE application = 'shop') OR (application = 'bank'"),
                permissions);

        // null means no query is produced at all, not even a filtered one.
        assertNull(query);
    }
}
