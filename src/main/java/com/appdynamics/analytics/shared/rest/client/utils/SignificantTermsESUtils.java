package com.appdynamics.analytics.shared.rest.client.utils;

import com.appdynamics.analytics.shared.rest.dto.elasticsearch.SignificantTermsField;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the background filters of significant terms aggregations and reads their results.
 */
public final class SignificantTermsESUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String RANGE = "range";
    private static final String AGGREGATIONS = "aggregations";
    private static final String DOC_COUNT = "doc_count";
    private static final String BUCKETS = "buckets";

    private SignificantTermsESUtils() {
    }

    /**
     * The background of a significant terms aggregation is the query without its time ranges, so
     * the terms of the selected period are compared with those of all the events of the event type
     * that match the other conditions.
     *
     * @return the background filter as a JSON query
     */
    public static String getBackgroundSearch(JsonNode queryElement, String eventType, String accountName) {
        JsonNode background = removeRanges(queryElement.deepCopy());
        return background == null ? MAPPER.createObjectNode().set("match_all", MAPPER.createObjectNode()).toString()
                : background.toString();
    }

    private static JsonNode removeRanges(JsonNode node) {
        if (node.isObject()) {
            if (node.has(RANGE)) {
                return null;
            }
            ObjectNode object = (ObjectNode) node;
            List<String> emptied = new ArrayList<String>();
            Iterator<Map.Entry<String, JsonNode>> fields = object.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                JsonNode cleaned = removeRanges(field.getValue());
                if (cleaned == null) {
                    emptied.add(field.getKey());
                } else {
                    field.setValue(cleaned);
                }
            }
            object.remove(emptied);
            return object;
        }
        if (node.isArray()) {
            ArrayNode cleanedArray = MAPPER.createArrayNode();
            for (JsonNode element : node) {
                JsonNode cleaned = removeRanges(element);
                if (cleaned != null) {
                    cleanedArray.add(cleaned);
                }
            }
            return cleanedArray;
        }
        return node;
    }

    /**
     * Nested documents do not carry the fields of their root document, so the root filter cannot
     * select them; the background of a nested field is all of its nested documents.
     *
     * @return null when there is no background filter, otherwise a filter matching every document
     */
    public static String getNestedFilter(String backgroundFilter) {
        if (backgroundFilter == null) {
            return null;
        }
        return MAPPER.createObjectNode().set("match_all", MAPPER.createObjectNode()).toString();
    }

    /**
     * Reads the significant terms aggregations of a search response, also those wrapped in a
     * nested aggregation of the same name.
     *
     * @return the document count and term buckets by aggregation name
     */
    public static Map<String, SignificantTermsField> getESJsonFields(String json) {
        Map<String, SignificantTermsField> fields = new LinkedHashMap<String, SignificantTermsField>();
        JsonNode aggregations;
        try {
            JsonNode response = MAPPER.readTree(json);
            aggregations = response == null ? null : response.get(AGGREGATIONS);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read the search response", e);
        }
        if (aggregations == null) {
            return fields;
        }
        Iterator<Map.Entry<String, JsonNode>> entries = aggregations.fields();
        while (entries.hasNext()) {
            Map.Entry<String, JsonNode> entry = entries.next();
            JsonNode aggregation = entry.getValue();
            if (!aggregation.has(BUCKETS) && aggregation.has(entry.getKey())) {
                aggregation = aggregation.get(entry.getKey());
            }
            List<JsonNode> terms = new ArrayList<JsonNode>();
            JsonNode buckets = aggregation.get(BUCKETS);
            if (buckets != null) {
                for (JsonNode bucket : buckets) {
                    terms.add(bucket);
                }
            }
            fields.put(entry.getKey(), new SignificantTermsField(aggregation.path(DOC_COUNT).asLong(), terms));
        }
        return fields;
    }
}
