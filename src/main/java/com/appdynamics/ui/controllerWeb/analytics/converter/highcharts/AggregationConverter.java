package com.appdynamics.ui.controllerWeb.analytics.converter.highcharts;

import com.appdynamics.ui.api.analytics.adql.response.ADQLResponse;
import com.appdynamics.ui.api.analytics.adql.response.ADQLResponseField;
import com.appdynamics.ui.controllerWeb.analytics.converter.ADQLResponseConverter;
import com.appdynamics.ui.controllerWeb.analytics.util.AnalyticsUtil;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.ADQLAggregationNode;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.custom.highcharts.ADQLAggregationResponse;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.raw.ADQLRawResponse;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Iterator;

/**
 * AggregationConverter converts the ADQL raw JSON response to a hierarchical tree
 * similar to the arbitrary depth charts UI can support. The conversion is back-end driven
 * hence minimizing the conversion logic on UI side.
 */
public class AggregationConverter extends ADQLResponseConverter {

    /**
     * Protected so that instances come only from getResponseConverter or from subclasses.
     */
    protected AggregationConverter() {

    }

    public static ADQLResponseConverter getResponseConverter() {
        return new AggregationConverter();
    }

    @Override
    public ADQLResponse convertResponse(ADQLRawResponse adqlRawResponse) {
        ADQLAggregationResponse adqlAggregationResponse = new ADQLAggregationResponse();

        // Meta information must come first: the structure check in populateAggregationTree reads
        // the fields from this response object, not from the raw response.
        populateMetaInformation(adqlAggregationResponse, adqlRawResponse);

        populateAggregationTree(adqlAggregationResponse, adqlRawResponse);

        return adqlAggregationResponse;
    }

    protected void populateAggregationTree(ADQLAggregationResponse adqlAggregationResponse,
                                           ADQLRawResponse adqlRawResponse) {
        // The root is created even when the field structure is unsupported, so the results are an
        // empty root rather than null.
        ADQLAggregationNode resultNode = ADQLAggregationNode.createResultRootNode();
        if (AnalyticsUtil.isUnsupportedFieldStructureForAggregation(adqlAggregationResponse)) {
            //TODO: handle error scenario
            adqlAggregationResponse.setResults(resultNode);
            return;
        }

        JsonNode rawResultsJsonNode = adqlRawResponse.getResults();
        ADQLResponseField[] fields = adqlRawResponse.getFields();

        // start every record at the root of the tree
        ADQLAggregationNode currentNode = resultNode;

        // Iterate through all the result record(s)
        Iterator<JsonNode> nodeIterator = rawResultsJsonNode.elements();
        // Each row becomes one path from the root. Group-by values become nested nodes and
        // counters become leaves under the last of them. Rows (A, x, 5) and (A, y, 3) give root →
        // A → {x → [5], y → [3]}.
        while (nodeIterator.hasNext()) {
            // The column loop stops at the first group-by column that holds JSON null, and every
            // later column of that row is skipped, counters included. A null counter does not stop
            // the loop.
            JsonNode resultRowNode = nodeIterator.next();
            // Iterate through all the fields
            // It is assumed that the Group By fields will occur first in the list followed by the Counters
            for (int columnIndex = 0;
                 columnIndex < fields.length && (hasAggregation(fields[columnIndex])
                         || !resultRowNode.get(columnIndex).isNull());
                 columnIndex++) {

                // Need to check for counter here as new tree node is only created for groupBy fields but not for counters
                if (hasAggregation(fields[columnIndex])) {
                    // Counter leaves are never merged: every row adds a new leaf for each counter
                    // column, and that leaf has no value.
                    ADQLAggregationNode childNode =
                            new ADQLAggregationNode(fields[columnIndex].getField(),
                                    fields[columnIndex].getLabel(), null, null);
                    currentNode.addChild(childNode);
                    // TODO: throw exception if the counter is not actually a number
                    if (resultRowNode.get(columnIndex).isNull()) {
                        // A null counter is recorded as 0.
                        childNode.setTotal(0.);
                    }
                    else {
                        childNode.setTotal(resultRowNode.get(columnIndex).asDouble());
                    }
                } else {
                    // Group-by nodes are matched by their text, so the number 5 and the string "5"
                    // share one node.
                    ADQLAggregationNode childNode;
                    // Group By field: Look into the existing tree hierarchy for this field's value
                    if (currentNode.hasChild(resultRowNode.get(columnIndex).asText())) {
                        // Reuse the existing tree node for this field value
                        childNode = currentNode.getChild(resultRowNode.get(columnIndex).asText());
                    } else {
                        // Create new field in the hierarchy.
                        childNode = new ADQLAggregationNode(fields[columnIndex].getField(),
                                fields[columnIndex].getLabel(), null, resultRowNode.get(columnIndex).asText());
                        currentNode.addChild(childNode);
                    }
                    // Traverse down to the new child node
                    currentNode = childNode;
                }
            }
            // Reset here so the next row again starts at the root.
            currentNode = resultNode;
        }
        // record the tree root in the API object
        adqlAggregationResponse.setResults(resultNode);
    }

    /**
     * A field counts as a group-by field when its aggregation is null, the text "null" in any
     * case, SERIES or RANGE. Any other aggregation makes it a counter.
     */
    private boolean hasAggregation(ADQLResponseField adqlResponseField) {
        String aggregation = adqlResponseField.getAggregation();
        return (aggregation != null &&
                !aggregation.equalsIgnoreCase("null") &&
                !aggregation.equalsIgnoreCase("SERIES") &&
                !aggregation.equalsIgnoreCase("RANGE"));
    }

    /**
     * Always returns true; no condition is checked.
     */
    public static boolean isValidAggregationResponseRequest() {
        return true;
    }
}
