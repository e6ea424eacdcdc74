/*
 * Checks the SQL text that EventQuery.buildQuery produces for a scope of one application and one
 * regex. The assertions look for substrings of the regular() form rather than the whole query, and
 * pass the query as the message so a failure shows it.
 */
package com.appdynamics.controller.piidelete.builder;

import static org.testng.Assert.assertTrue;

import com.appdynamics.controller.piidelete.dto.Entity;
import com.appdynamics.controller.piidelete.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.Collections;
import java.util.UUID;

import org.testng.annotations.Test;

/**
 * The user's pattern goes into the query as it is, a percent sign included.
 */
public class EventQueryTest {

    @Test
    public void aPercentSignInThePatternIsKeptInTheQuery() {
        Entity application = new Entity();
        application.setType(EntityType.APPLICATION);
        application.setIds(Collections.singletonList(10L));
        EventQueryScope scope = new EventQueryScope();
        scope.setRegex("100%");
        scope.setEntities(Collections.singletonList(application));

        // A random UUID is enough, since neither assertion looks for it.
        String query = EventQuery.buildQuery(UUID.randomUUID(), scope).regular();

        // The entity type and ids are written into the SQL as literals, while the time bound stays
        // a ? placeholder.
        assertTrue(query.contains("WHERE A1.entity_type = 'APPLICATION' AND A1.entity_id IN (10) AND S.ts_min >= ?"), query);
        // The pattern appears single-quoted after regexp exactly as given, so "100%" is neither
        // dropped nor escaped.
        assertTrue(query.contains("CAST(S.summary AS BINARY) regexp '100%'"), query);
    }
}
