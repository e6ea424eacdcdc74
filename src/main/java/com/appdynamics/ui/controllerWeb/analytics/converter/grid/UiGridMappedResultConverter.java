/*
 * Converts a raw ADQL response into a grid response whose rows are JSON objects that keep the
 * nesting of the field tree. Leaf values become text under index-prefixed column names. Object
 * fields become child objects, and array fields become arrays of child objects, all built by the
 * same recursion over positional values. The field descriptors stay as copied from the raw
 * response.
 */
package com.appdynamics.ui.controllerWeb.analytics.converter.grid;

import com.appdynamics.ui.api.analytics.adql.response.ADQLResponse;
import com.appdynamics.ui.api.analytics.adql.response.ADQLResponseField;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.grid.ADQLUiGridResponse;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.raw.ADQLRawResponse;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

public class UiGridMappedResultConverter extends UiGridConverter {

    /**
     * Shared mapper used only to create empty object and array nodes.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    @Override
    public ADQLResponse convertResponse(ADQLRawResponse adqlRawResponse) {

        // create the grid response
        ADQLUiGridResponse uiGridMappedResponse = new ADQLUiGridResponse();
        // Fields are copied here unchanged; this converter does not rewrite them.
        populateMetaInformation(uiGridMappedResponse, adqlRawResponse);

        // map results
        populateResult(uiGridMappedResponse, adqlRawResponse);
        return uiGridMappedResponse;
    }

    private void populateResult(ADQLUiGridResponse uiGridMappedResponse, ADQLRawResponse adqlRawResponse) {
        JsonNode adqlRawResults = adqlRawResponse.getResults();
        // When raw results are missing or JSON null, the grid response has no results set.
        if (adqlRawResults == null || adqlRawResults.isNull()) {
            return;
        }
        ADQLResponseField[] fields = adqlRawResponse.getFields();

        ArrayNode results = mapper.createArrayNode();

        for (Iterator<JsonNode> resultNodesIterator = adqlRawResults.elements(); resultNodesIterator.hasNext(); ) {
            JsonNode adqlRawResult = resultNodesIterator.next();

            // for each row of raw result, add an object node
            ObjectNode resultRowObjectNode = addObjectNode(fields, adqlRawResult);
            results.add(resultRowObjectNode);
        }
        uiGridMappedResponse.setResults(results);
    }

    /**
     * Builds one object from a positional value node, where value i belongs to fields[i]. A null
     * or JSON null node skips every field and yields an empty object.
     */
    private ObjectNode addObjectNode(ADQLResponseField[] fields, JsonNode adqlRawResult) {
        ObjectNode objectNode = mapper.createObjectNode();
        for (int i = 0; i < fields.length; i++) {
            if (adqlRawResult == null || adqlRawResult.isNull()) {
                continue;
            }
            JsonNode fieldNode = adqlRawResult.get(i);

            ADQLResponseField field = fields[i];
            String fieldType = field.getType().toUpperCase();
            String fieldLabel = field.getField();

            ADQLResponseField[] nestedFields = field.getFields();

            // if leaf property
            if (nestedFields == null || nestedFields.length == 0) {
                String textValue;

                // When the node is an array, leaf i takes element i. Otherwise the whole node is
                // the value of each leaf, for example when an array element is a plain scalar. For
                // instance, row ["a",5] gives "5" for field 1.
                if (adqlRawResult.isArray()) {
                    ArrayNode adqlRawResultArray = (ArrayNode) adqlRawResult;
                    textValue = addValueNode(adqlRawResultArray.get(i));
                } else {
                    textValue = addValueNode(adqlRawResult);
                }
                String columnName = fieldLabel;
                // An aggregated leaf is named by aggregation and field. For example, "avg" on
                // "responseTime" at position 1 becomes "1_avg_responseTime".
                if (!StringUtils.isEmpty(field.getAggregation())) {
                    columnName = field.getAggregation() + "_" + field.getField();
                }
                // The index is the position within the current level, so columns inside a child
                // object count again from 0.
                columnName = prependIndex(columnName, i);

                objectNode.put(columnName, textValue);
                continue;
            }

            // Object and array children are keyed by the plain field name, with no index or
            // aggregation. Nested fields of any other type add no key.
            if (StringUtils.contains(fieldType, "OBJECT")) {
                // for an object type, add an object node
                ObjectNode childObjectNode = addObjectNode(field.getFields(), fieldNode);
                objectNode.set(fieldLabel, childObjectNode);

            } else if (StringUtils.contains(fieldType, "ARRAY")) {
                // for an array type, add an array node
                ArrayNode childArrayNode = addArrayNode(field.getFields(), fieldNode);
                objectNode.set(fieldLabel, childArrayNode);
            }
        }
        return objectNode;
    }

    /**
     * A null node gives an empty array. A JSON null node has no elements, so it also gives an
     * empty array. Each element becomes one child object built against the same sub-fields.
     */
    private ArrayNode addArrayNode(ADQLResponseField[] fields, JsonNode adqlRawResult) {
        ArrayNode arrayNode = mapper.createArrayNode();
        if (adqlRawResult == null) {
            return arrayNode;
        }
        for (Iterator<JsonNode> resultNodesIterator = adqlRawResult.elements(); resultNodesIterator.hasNext(); ) {
            JsonNode fieldResult = resultNodesIterator.next();
            ObjectNode resultRowObjectNode = addObjectNode(fields, fieldResult);
            arrayNode.add(resultRowObjectNode);
        }

        return arrayNode;
    }

    /**
     * Returns null for a missing or JSON null value. Arrays are stringified as JSON text, for
     * example "[1,2]", and other nodes use asText.
     */
    private String addValueNode(JsonNode resultNode) {
        if (resultNode != null && !resultNode.isNull()) {
            if (resultNode.isArray()) {
                return resultNode.toString();
            } else {
                return resultNode.asText();
            }
        }
        return null;
    }

    /**
     * Rewrites each field whose aggregation is STATS (ignoring case) so that each sub-field names
     * its own statistic. For example, field "responseTime" with sub-field "min" becomes
     * aggregation "min", field "responseTime", label "min(responseTime)". Other fields are
     * returned as the same instances.
     */
    protected ADQLResponseField[] modifyStatsAggregationFields(ADQLResponseField[] fields) {
        ArrayList<ADQLResponseField> newFields = new ArrayList<>();
        for (ADQLResponseField field : fields) {
            String fieldAggregation = field.getAggregation();
            if (!StringUtils.isEmpty(fieldAggregation) && fieldAggregation.toUpperCase().equals("STATS")) {
                // The top-level field is replaced by field.copy() with a fresh sub-field array.
                // The sub-field objects themselves are edited in place and stay shared with the
                // input array.
                ADQLResponseField newField = field.copy();
                newField.setFields(new ADQLResponseField[field.getFields().length]);
                int i = 0;
                for (ADQLResponseField statsField : field.getFields()) {
                    statsField.setAggregation(statsField.getField());
                    statsField.setField(field.getField());
                    statsField.setLabel(statsField.getAggregation() + "(" + statsField.getField() + ")");
                    newField.getFields()[i] = statsField;
                    i++;
                }
                newFields.add(newField);
            } else {
                newFields.add(field);
            }
        }

        return newFields.toArray(new ADQLResponseField[newFields.size()]);
    }
}
