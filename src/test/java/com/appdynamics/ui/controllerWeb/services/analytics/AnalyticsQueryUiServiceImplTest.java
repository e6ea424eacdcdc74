/*
 * Runs ADQL queries through AnalyticsQueryUiServiceImpl against an EventService built in memory
 * and loaded with four events: three for customer1 and one for another account. The account keys
 * come from a mocked account manager reached through an overridden locator. The helpers query and
 * raw hide the long queryEvents argument list and unwrap the first ADQLRawResponse from the
 * response entity.
 */
package com.appdynamics.ui.controllerWeb.services.analytics;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.appdynamics.eventsvc.EventService;
import com.appdynamics.eventsvc.dto.EventDataPoint;
import com.appdynamics.eventsvc.dto.RequestWrapper;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.ADQLErrorResponse;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.raw.ADQLRawResponse;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.dto.AccountKeysInfo;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;

import java.util.HashMap;

import javax.ws.rs.core.Response;

import org.testng.annotations.BeforeMethod;
import org.testng.annotations.Test;

/**
 * ADQL queries answer the events the event service keeps for the account.
 */
public class AnalyticsQueryUiServiceImplTest {

    private AnalyticsQueryUiServiceImpl queries;

    @BeforeMethod
    public void setUp() throws Exception {
        // Build runs first because add reaches the service through EventService.getInstance.
        EventService.build(new HashMap<String, String>());
        add("customer1", event(1000L, "APPLICATION_DEPLOYMENT", "deployed v1"));
        add("customer1", event(2000L, "CUSTOM", "custom one"));
        add("customer1", event(3000L, "APPLICATION_DEPLOYMENT", "deployed v2"));
        // The other account's event at 1500 would fall inside every range used below. The expected
        // counts only hold if results are limited to customer1.
        add("other", event(1500L, "APPLICATION_DEPLOYMENT", "elsewhere"));
        AccountKeysInfo keys = new AccountKeysInfo();
        // The global account name must match the name the events were added under, since only
        // customer1's events are expected back.
        keys.setGlobalAccountName("customer1");
        keys.setAccessKey("key");
        IAccountManagerInternal accountManager = mock(IAccountManagerInternal.class);
        when(accountManager.getCurrentAccountKeysInfo()).thenReturn(keys);
        UiServiceLocator locator = mock(UiServiceLocator.class);
        when(locator.getAccountManagerInternal()).thenReturn(accountManager);
        queries = new AnalyticsQueryUiServiceImpl() {
            @Override
            public UiServiceLocator getUIServiceLocator() {
                return locator;
            }
        };
    }

    /**
     * The selected fields of the account's matching events, one row per event.
     */
    @Test
    public void queryAnswersTheStoredEventsAsRows() throws Exception {
        // Empty start and end strings apply no time limit here, so both deployment events, at 1000
        // and 3000, are returned.
        ADQLRawResponse result = raw(query("SELECT eventType, summary FROM events WHERE eventType = 'APPLICATION_DEPLOYMENT'", "", ""));

        assertEquals(result.getFields().length, 2);
        assertEquals(result.getFields()[1].getField(), "summary");
        assertEquals(result.getResults().size(), 2);
        // Columns follow the SELECT list and rows follow the timestamps: row 0 is the event at
        // 1000, and its column 1 is the summary.
        assertEquals(result.getResults().get(0).get(1).asText(), "deployed v1");
        assertEquals(result.getResults().get(1).get(0).asText(), "APPLICATION_DEPLOYMENT");
        assertEquals(result.getTotal().intValue(), 2);
    }

    /**
     * Events outside start and end are left out, and offset and limit page the rest.
     */
    @Test
    public void timeRangeAndPagingSelectTheRows() throws Exception {
        // Start 1500 and end 3000 keep customer1's events at 2000 and 3000, so the total is 2 and
        // the end is inclusive. The eighth and ninth arguments, offset 1 and limit 5, skip the
        // first of them and leave one row, the event at 3000.
        ADQLRawResponse result = raw(queries.queryEvents("SELECT summary FROM events", "1500", "3000", false, "", "", "", "1", "5", 0,
                0, 0, "false", "false", "", 0L, "", false));

        assertEquals(result.getTotal().intValue(), 2);
        assertEquals(result.getResults().size(), 1);
        assertEquals(result.getResults().get(0).get(0).asText(), "deployed v2");
    }

    @Test
    public void badQueryAnswersItsErrorWhenAskedTo() throws Exception {
        // The fourteenth argument, "true", has the error answered in the response. The entity is
        // then an ADQLErrorResponse array whose first message quotes the bad query.
        Response response = queries.queryEvents("events of today", "", "", false, "", "", "", "", "", 0, 0, 0, "false", "true", "", 0L,
                "", false);
        assertTrue(((ADQLErrorResponse[]) response.getEntity())[0].getError().contains("events of today"));
    }

    @Test(expectedExceptions = IllegalArgumentException.class)
    public void badQueryFailsOtherwise() throws Exception {
        // With the fourteenth argument "false", the same bad query throws IllegalArgumentException
        // instead.
        queries.queryEvents("events of today", "", "", false, "", "", "", "", "", 0, 0, 0, "false", "false", "", 0L, "", false);
    }

    private Response query(String query, String start, String end) throws Exception {
        // Paging and the other options are empty or zero, and errors are not answered in the
        // response.
        return queries.queryEvents(query, start, end, false, "", "", "", "", "", 0, 0, 0, "false", "false", "", 0L, "", false);
    }

    private static ADQLRawResponse raw(Response response) {
        // Casts the entity to an ADQLRawResponse array and takes its first element.
        return ((ADQLRawResponse[]) response.getEntity())[0];
    }

    private static void add(String account, EventDataPoint event) throws Exception {
        // Each event is added under access key "key", the same key the mocked account keys carry.
        EventService.getInstance().getEventDataHandler().add(new RequestWrapper<>(account, "key", event));
    }

    private static EventDataPoint event(long timestamp, String type, String summary) {
        EventDataPoint event = new EventDataPoint();
        event.setTimestampMsec(timestamp);
        event.setEventType(type);
        event.setSummary(summary);
        return event;
    }
}
