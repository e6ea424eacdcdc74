/*
 * Handles an ADQL query without parsing it in full: a regex checks the SELECT … FROM shape and
 * extracts the select list and type name, and the whole query string goes to the event search
 * unchanged. The returned events are filtered by the start and end range, converted to Jackson
 * trees, paged by offset and limit or size, and projected onto the selected fields. Each field's
 * type in the response comes from its first non-null value. Any failure is rethrown, or, when
 * emptyOnError is "true", returned as a one-element error array.
 */
package com.appdynamics.ui.controllerWeb.services.analytics;

import com.appdynamics.eventsvc.EventService;
import com.appdynamics.eventsvc.dto.EventDataPoint;
import com.appdynamics.ui.api.analytics.AnalyticsQueryUiService;
import com.appdynamics.ui.api.analytics.adql.response.ADQLResponseField;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.ADQLErrorResponse;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.raw.ADQLRawResponse;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fenvetra.ee.controller.api.dto.AccountKeysInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Runs ADQL queries (SELECT fields FROM type [WHERE conditions] [LIMIT n]) over the events the
 * event service stores for the account, and answers the rows in the ADQL result form: one result
 * with the selected fields and a row of their values per event. Events are selected in the time
 * range of start and end (ms) when given, and paged by offset and limit (or size).
 */
public class AnalyticsQueryUiServiceImpl extends AUiService implements AnalyticsQueryUiService {

    /**
     * One shared mapper turns events into JSON trees and creates the result arrays.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Group 1 is the select list, matched lazily up to the first whitespace-bounded FROM; group 2
     * is the first non-space token after it. Example: "SELECT a, b FROM logs WHERE x=1" gives "a,
     * b" and "logs". DOTALL lets the select list span lines.
     */
    private static final Pattern SELECT = Pattern.compile("^\\s*SELECT\\s+(.+?)\\s+FROM\\s+([^\\s]+)",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    @Override
    public Response queryEvents(String query, String start, String end, boolean chunk, String mode, String scrollId, String size,
                                String offset, String limit, int chunkDelay, int chunkBreakDelay, int chunkBreakBytes, String others,
                                String emptyOnError, String token, long dashboardId, String warRoomToken, boolean isWarRoom)
            throws Exception {
        try {
            // A null query is matched as an empty string, so it fails the match and the
            // IllegalArgumentException reaches the catch below like any other error.
            Matcher select = SELECT.matcher(query == null ? "" : query);
            if (!select.find()) {
                throw new IllegalArgumentException("Not an ADQL query: " + query);
            }
            AccountKeysInfo keys = getUIServiceLocator().getAccountManagerInternal().getCurrentAccountKeysInfo();
            List<EventDataPoint> events = EventService.getInstance().getEventDataHandler().search(keys.getGlobalAccountName(),
                    keys.getAccessKey(), query, false);
            List<JsonNode> documents = new ArrayList<>();
            for (EventDataPoint event : events) {
                // start and end are parsed again for each event. A non-numeric value throws
                // NumberFormatException, which the outer catch handles.
                if (inRange(event.getTimestampMsec(), start, end)) {
                    documents.add(JSON.valueToTree(event));
                }
            }
            // Example with 10 in-range events, offset "4", blank limit and size "3": from=4,
            // count=3, to=7, so rows 4 to 6 are returned and moreData is true. limit takes
            // priority over size; with neither, count is -1 and every remaining event is returned.
            // A negative offset is clamped to 0, and an offset past the end gives an empty page.
            int from = Math.min(documents.size(), Math.max(0, number(offset, 0)));
            int count = number(limit, number(size, -1));
            int to = count < 0 ? documents.size() : Math.min(documents.size(), from + count);
            // Fields come from all in-range events, not just the current page, so "*" is expanded
            // from the first in-range event.
            List<String> fields = fields(select.group(1), documents);
            ArrayNode results = JSON.createArrayNode();
            for (JsonNode document : documents.subList(from, to)) {
                ArrayNode row = results.addArray();
                for (String field : fields) {
                    // A missing field yields a null node, which the Jackson array stores as JSON
                    // null, so every row stays as wide as the field list.
                    row.add(value(document, field));
                }
            }
            ADQLRawResponse response = new ADQLRawResponse();
            response.setLabel("0");
            response.setSchema(select.group(2));
            response.setFields(responseFields(fields, documents));
            response.setResults(results);
            // total counts in-range events before paging, and moreData is true only when the page
            // ends before the last of them.
            response.setTotal(documents.size());
            response.setMoreData(to < documents.size());
            return Response.ok(new ADQLRawResponse[]{response}, MediaType.APPLICATION_JSON_TYPE).build();
        } catch (Exception e) {
            // Only "true", in any letter case, turns an error into a normal response; null or any
            // other text rethrows.
            if (Boolean.parseBoolean(emptyOnError)) {
                return Response.ok(new ADQLErrorResponse[]{new ADQLErrorResponse(e.getMessage())}, MediaType.APPLICATION_JSON_TYPE)
                        .build();
            }
            throw e;
        }
    }

    /**
     * The selected fields; for "*", the fields the first event has.
     */
    static List<String> fields(String selectList, List<JsonNode> documents) {
        List<String> fields = new ArrayList<>();
        // "*" uses only the top-level names of the first event. With no events, it gives no fields
        // and empty rows.
        if (selectList.trim().equals("*")) {
            if (!documents.isEmpty()) {
                Iterator<String> names = documents.get(0).fieldNames();
                while (names.hasNext()) {
                    fields.add(names.next());
                }
            }
            return fields;
        }
        for (String field : selectList.split(",")) {
            // Example: "`a`, b.c" gives ["a", "b.c"]; backticks are removed and every comma
            // splits, whatever its context.
            fields.add(field.trim().replace("`", ""));
        }
        return fields;
    }

    /**
     * The value of a (dotted) field of the event; null when the event has none.
     */
    static JsonNode value(JsonNode document, String field) {
        JsonNode node = document;
        // Example: "x.y" reads document.get("x").get("y"); once a step is missing, the value stays
        // null to the end.
        for (String part : field.split("\\.")) {
            node = node == null ? null : node.get(part);
        }
        return node;
    }

    /**
     * The fields with the type of their first value (integer, float, boolean, string or object).
     */
    private static ADQLResponseField[] responseFields(List<String> fields, List<JsonNode> documents) {
        ADQLResponseField[] responseFields = new ADQLResponseField[fields.size()];
        for (int i = 0; i < responseFields.length; i++) {
            // The type comes from the first event whose value is present and not JSON null; when
            // no event has one, it stays "string".
            String type = "string";
            for (JsonNode document : documents) {
                JsonNode value = value(document, fields.get(i));
                if (value != null && !value.isNull()) {
                    type = value.isIntegralNumber() ? "integer" : value.isNumber() ? "float" : value.isBoolean() ? "boolean"
                            : value.isTextual() ? "string" : "object";
                    break;
                }
            }
            responseFields[i] = new ADQLResponseField(type, null, fields.get(i), fields.get(i), null);
        }
        return responseFields;
    }

    private static boolean inRange(long timestamp, String start, String end) {
        // A blank start or end removes that bound; both bounds are inclusive.
        long from = number(start, Long.MIN_VALUE);
        long to = number(end, Long.MAX_VALUE);
        return timestamp >= from && timestamp <= to;
    }

    /**
     * The default is returned only for null or blank input; other non-numeric text throws
     * NumberFormatException.
     */
    private static long number(String value, long defaultValue) {
        return value == null || value.trim().isEmpty() ? defaultValue : Long.parseLong(value.trim());
    }

    private static int number(String value, int defaultValue) {
        return value == null || value.trim().isEmpty() ? defaultValue : Integer.parseInt(value.trim());
    }
}
