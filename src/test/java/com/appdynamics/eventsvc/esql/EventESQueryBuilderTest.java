package com.appdynamics.eventsvc.esql;

import org.testng.Assert;
import org.testng.annotations.Test;

public class EventESQueryBuilderTest {

    /**
     * Deleting the events of an empty id list must not delete every event.
     */
    @Test
    public void testDeleteOfNoIdsHasACondition() {
        Assert.assertNotEquals(EventESQueryBuilder.newBuilder(new long[0]).buildDelete(), "DELETE FROM events");
        Assert.assertEquals(EventESQueryBuilder.newBuilder(new long[]{4, 7}).buildDelete(), "DELETE FROM events WHERE id IN (4, 7)");
    }
}
