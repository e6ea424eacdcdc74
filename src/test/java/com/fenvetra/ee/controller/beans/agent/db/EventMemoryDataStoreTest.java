/*
 * Adds two events to the cache returned by getMemoryDataStore; both concern application 9100 and
 * differ only in type. It then queries with a scope covering the last 60 minutes, types
 * APP_SERVER_RESTART and NODE_DISCOVERED, severities INFO and WARN, and application 9100. Only the
 * node-discovered event's id is expected. The store comes from a static accessor, and nothing here
 * removes the two events afterwards.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import static org.testng.Assert.assertEquals;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.beans.events.EventInternal;

import java.util.Collections;

import org.testng.annotations.Test;

/**
 * The event cache answers an application's events of the types and severities a query names (the
 * REST events of an application are read through it), not its other events.
 */
public class EventMemoryDataStoreTest {

    @Test
    public void onlyTheEventTypesAskedForAreAnswered() {
        EventMemoryDataStore store = EventMemoryDataStore.getMemoryDataStore();
        store.addEventToCache(event(9100001L, EventType.NODE_DISCOVERED));
        store.addEventToCache(event(9100002L, EventType.TIER_DISCOVERED));
        EventQueryScope scope = new EventQueryScope();
        TimeRangeSpecifier lastHour = new TimeRangeSpecifier();
        // BEFORE_NOW with 60 minutes covers the last hour. Events stamped one minute ago by the
        // helper fall inside it.
        lastHour.setType(TimeRangeSpecifierType.BEFORE_NOW);
        lastHour.setDurationInMinutes(60);
        scope.setTimeRange(lastHour);
        // TIER_DISCOVERED is not listed. Both events pass the time, severity and entity filters,
        // so only the type filter can drop event 9100002.
        scope.setEventTypes(new EventType[] {EventType.APP_SERVER_RESTART, EventType.NODE_DISCOVERED});
        scope.setSeverities(new NotificationSeverity[] {NotificationSeverity.INFO, NotificationSeverity.WARN});
        scope.setAffectedEntities(new EntityDefinition[] {new EntityDefinition(EntityType.APPLICATION, 9100L)});

        // Collections.singleton is a Set, so the returned ids are compared as a set holding only
        // 9100001.
        assertEquals(store.getCachedEvents(scope), Collections.singleton(9100001L));
    }

    /**
     * Every event gets severity INFO, a time 60000 ms before now, and application 9100 as its
     * affected entity, so type is the only difference between the two.
     */
    private static EventInternal event(long id, EventType type) {
        EventInternal event = new EventInternal();
        event.setId(id);
        event.setEventType(type);
        event.setSeverity(NotificationSeverity.INFO);
        event.setEventTime(System.currentTimeMillis() - 60000);
        event.addAffectedEntity(EntityType.APPLICATION, 9100L);
        return event;
    }
}
