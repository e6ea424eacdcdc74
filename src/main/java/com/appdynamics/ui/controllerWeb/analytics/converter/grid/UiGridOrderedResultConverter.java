/*
 * Reorders a raw ADQL response in place and returns the same object. When a top-level "segments"
 * field has an "entryPoint" sub-field, each row's segments array is rearranged so that the first
 * segment whose entryPoint value is truthy moves to the front. Responses lacking either field, and
 * rows without a segments array, are left as they are. Field names are matched ignoring case.
 */
package com.appdynamics.ui.controllerWeb.analytics.converter.grid;

import com.appdynamics.ui.api.analytics.adql.response.ADQLResponse;
import com.appdynamics.ui.api.analytics.adql.response.ADQLResponseField;
import com.appdynamics.ui.controllerWeb.dto.analytics.adql.response.raw.ADQLRawResponse;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

public class UiGridOrderedResultConverter extends UiGridConverter {

    private static String SEGMENT_FIELD = "segments";
    private static String SEGMENT_FIELD_MATCHING_PROPERTY = "entryPoint";

    /**
     * No new grid response is built; the caller receives the mutated raw response.
     */
    @Override
    public ADQLResponse convertResponse(ADQLRawResponse adqlRawResponse) {
        // order results
        orderResults(adqlRawResponse);
        return adqlRawResponse;
    }

    private void orderResults(ADQLRawResponse adqlRawResponse) {
        ADQLResponseField[] fields = adqlRawResponse.getFields();
        // getSegmentFieldIndex is only called after the field is known to exist, so its
        // fall-through value is not used here.
        if(hasSegmentsField(fields)) {
            int segmentFieldIndex = getSegmentFieldIndex(fields);
            if(hasEntryPointSubField(fields, segmentFieldIndex)) {
                int entryPointFieldIndex = getEntryPointSubFieldIndex(fields, segmentFieldIndex);
                orderSegmentsResultArray(adqlRawResponse.getResults(), segmentFieldIndex, entryPointFieldIndex);
            }
        }
    }

    /**
     * Column positions come from the field descriptors: segmentColumnIndex selects the column in
     * each row, and entryPointFieldIndex selects the value inside each segment.
     */
    private void orderSegmentsResultArray(JsonNode resultNodes, int segmentColumnIndex, int entryPointFieldIndex) {
        if (resultNodes == null || resultNodes.isNull()) {
            return;
        }

        for (JsonNode result : resultNodes) {
            // Jackson's get(int) returns null when the row is not an array or is too short, so
            // such rows are skipped.
            JsonNode segmentsResultJsonNodes = result.get(segmentColumnIndex);
            if (segmentsResultJsonNodes != null && segmentsResultJsonNodes.isArray()) {
                ArrayNode segmentsResultArrayNode = (ArrayNode) segmentsResultJsonNodes;
                // An array with zero or one segment has nothing to reorder.
                if(segmentsResultArrayNode.size() > 1) {
                    // Removing the element and reinserting it at 0 keeps the others in their
                    // order. For example, [A,B,C] with B as entry point becomes [B,A,C]. When no
                    // entry point is found, index 0 is moved to 0, which changes nothing.
                    JsonNode entryPointJsonNode = segmentsResultArrayNode.remove(getEntryPointSegmentIndex(segmentsResultArrayNode, entryPointFieldIndex));
                    segmentsResultArrayNode.insert(0, entryPointJsonNode);
                }
            }
        }
    }

    private boolean hasSegmentsField(ADQLResponseField[] fields) {
        for (ADQLResponseField field : fields) {
            if (field.getField().equalsIgnoreCase(SEGMENT_FIELD)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns fields.length when no field is named segments, so callers must check with
     * hasSegmentsField first.
     */
    private int getSegmentFieldIndex(ADQLResponseField[] fields) {
        int index = 0;
        for (ADQLResponseField field : fields) {
            if (field.getField().equalsIgnoreCase(SEGMENT_FIELD)) {
                return index;
            }
            index++;
        }
        return index;
    }

    /**
     * Guards against an index outside the field array, including the fields.length sentinel from
     * getSegmentFieldIndex.
     */
    private boolean hasEntryPointSubField(ADQLResponseField[] fields, int segmentFieldIndex) {
        if (fields == null || segmentFieldIndex < 0 || segmentFieldIndex >= fields.length) {
            return false;
        }
        ADQLResponseField segmentField = fields[segmentFieldIndex];
        if (segmentField != null && segmentField.getFields() != null) {
            for (ADQLResponseField field : segmentField.getFields()) {
                if (field.getField().equalsIgnoreCase(SEGMENT_FIELD_MATCHING_PROPERTY)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Like getSegmentFieldIndex, this returns the sub-field count when nothing matches, so it
     * relies on hasEntryPointSubField having passed.
     */
    private int getEntryPointSubFieldIndex(ADQLResponseField[] fields, int segmentFieldIndex) {
        ADQLResponseField segmentField = fields[segmentFieldIndex];
        int index = 0;
        for (ADQLResponseField field : segmentField.getFields()) {
            if (field.getField().equalsIgnoreCase(SEGMENT_FIELD_MATCHING_PROPERTY)) {
                return index;
            }
            index++;
        }
        return index;
    }

    /**
     * Uses asBoolean, so values Jackson treats as true, such as the text "true" or a non-zero
     * number, also count. This is looser than the flattened converter's strict boolean check.
     * Returns 0 when no segment matches, leaving the order intact.
     */
    private int getEntryPointSegmentIndex(ArrayNode segmentsDataNode, int entrypointFieldIndex) {
        int index = 0;
        for (JsonNode segmentDataNode : segmentsDataNode) {
            JsonNode entrypointNode = segmentDataNode.get(entrypointFieldIndex);
            if (entrypointNode != null && !entrypointNode.isNull() && entrypointNode.asBoolean()) {
                return index;
            }
            index++;
        }
        return 0;
    }

}
