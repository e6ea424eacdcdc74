/*
 * Calls the static internalQueryEvents with a mocked asynchronous events client and a writer that
 * collects chunks into a string. When the mock is called with the expected account name, key,
 * query, time range, mode and size, it feeds its response handler one decoded raw response and
 * then completes it. The test parses what was written and checks the label and the results. It
 * also checks that the writer was closed.
 */
package com.appdynamics.ui.controllerWeb.services.analytics;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.appdynamics.analytics.client.common.AsyncObjectResponseHandler;
import com.appdynamics.analytics.shared.rest.client.adql.AsyncQueryEventsClient;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.request.ADQLQueryRESTParam;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.raw.ADQLRawResponse;
import com.appdynamics.ui.controllerWeb.util.OutputWriter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvetra.ee.controller.beans.util.AdqlQueryUtil.QueryEventTypeInfo;
import com.fenvetra.ee.controller.beans.util.AdqlQueryUtil.QueryEventsClientInfo;

import org.testng.annotations.Test;

/**
 * The UI's ADQL query goes to the events service with the account's name and key, and its answer
 * is written to the UI per request label.
 */
public class AnalyticsADQLUiServiceTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String QUERY = "[{\"query\":\"SELECT * FROM orders\",\"label\":\"orders\"}]";

    @Test
    public void queryWritesTheEventsTheEventsServiceAnswers() throws Exception {
        // start, end and size arrive as JSON strings, and the stub below matches them as strings.
        ADQLQueryRESTParam request = MAPPER.readValue("{\"requests\":" + QUERY
                + ",\"start\":\"1000\",\"end\":\"2000\",\"mode\":\"none\",\"size\":\"10\"}", ADQLQueryRESTParam.class);
        AsyncQueryEventsClient client = mock(AsyncQueryEventsClient.class);
        // The answer drives the handler synchronously inside the client call, so the output is
        // written before internalQueryEvents returns and the test needs no waiting.
        doAnswer(invocation -> {
            // The handler is argument index 12, the thirteenth of the fourteen matched parameters;
            // a change to the call's parameter order breaks this lookup.
            AsyncObjectResponseHandler<ADQLRawResponse[]> handler = invocation.getArgument(12);
            handler.completeObject(MAPPER.readValue("[{\"label\":\"orders\",\"schema\":\"orders\",\"total\":1,"
                    + "\"fields\":[{\"label\":\"orderId\",\"field\":\"orderId\",\"type\":\"string\"}],"
                    + "\"results\":[[\"o-1\"]]}]", ADQLRawResponse[].class));
            // The handler is completed after the object is delivered. closed[0] is checked below
            // to show that the writer is closed by the time the call ends.
            handler.complete(true);
            return null;
        }).when(client).streamingObjectQuery(eq("customer1_x"), eq("key"), eq(QUERY), eq("1000"), eq("2000"), eq(false),
                eq("none"), any(), eq("10"), any(), any(), any(), any(), eq(ADQLRawResponse[].class));
        StringBuilder written = new StringBuilder();
        // A one-element array lets the anonymous writer set a flag, since captured locals must be
        // effectively final.
        boolean[] closed = {false};

        AnalyticsADQLUiService.internalQueryEvents(new QueryEventsClientInfo(null, client, "customer1_x", "key"),
                new QueryEventTypeInfo(QUERY, "orders", false), request, new OutputWriter<String>() {
                    @Override
                    public void write(String chunk) {
                        written.append(chunk);
                    }

                    @Override
                    public void close() {
                        closed[0] = true;
                    }
                });

        // The written text is a JSON array with one entry per request label; element 0 is the
        // orders request.
        JsonNode response = MAPPER.readTree(written.toString()).get(0);
        assertEquals(response.get("label").asText(), "orders");
        assertEquals(response.get("results").toString(), "[[\"o-1\"]]");
        assertTrue(closed[0]);
    }
}
