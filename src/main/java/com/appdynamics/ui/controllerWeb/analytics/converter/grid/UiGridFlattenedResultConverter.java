/*
 * Converts a raw ADQL response into a grid response in which each result row becomes one flat JSON
 * object keyed by dotted field paths. Nested object fields are walked recursively, using their
 * path as the key prefix. A nested array field contributes a single element: the first one, or for
 * a field named "segments" the first element whose "entryPoint" value is boolean true. Leaf values
 * are stored as text. A flat list of field descriptors, in first-seen order, replaces the raw
 * response's nested field tree.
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

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class UiGridFlattenedResultConverter extends UiGridConverter {

    /**
     * Name of the array field whose element is picked by a matching property instead of simply
     * taking the first element. The name is compared ignoring case.
     */
    private static String ARRAY_FIELD = "segments";
    /**
     * Sub-field whose JSON boolean true value selects the segment used for the flattened row.
     */
    private static String ARRAY_FIELD_MATCHING_PROPERTY = "entryPoint";
    private static String MAPPED_RESULT = "_adqlMappedResult";
    private static ObjectMapper mapper = new ObjectMapper();

    @Override
    public ADQLResponse convertResponse(ADQLRawResponse adqlRawResponse) {

        // create the grid response
        ADQLUiGridResponse uiGridFlattenedResponse = new ADQLUiGridResponse();
        // The copied fields are the raw nested tree. populateResult replaces them with the
        // flattened list only when results exist.
        populateMetaInformation(uiGridFlattenedResponse, adqlRawResponse);

        // flatten results
        populateResult(uiGridFlattenedResponse, adqlRawResponse);
        return uiGridFlattenedResponse;
    }

    private void populateResult(ADQLUiGridResponse uiGridFlattenedResponse, ADQLRawResponse adqlRawResponse) {
        JsonNode resultNodes = adqlRawResponse.getResults();
        // When results are missing or JSON null, the response keeps the nested fields and has no
        // results set.
        if (resultNodes == null || resultNodes.isNull()) {
            return;
        }
        ADQLResponseField[] fields = adqlRawResponse.getFields();

        ArrayNode mappedResult = mapper.createArrayNode();
        // A LinkedHashSet keeps descriptors in the order first produced, so columns follow the
        // field order seen while walking the first rows.
        Set<ADQLResponseField> flattenedFieldSet = new LinkedHashSet<ADQLResponseField>();
        for (Iterator<JsonNode> resultIterator = resultNodes.elements(); resultIterator.hasNext(); ) {
            JsonNode result = resultIterator.next();

            ObjectNode flattenedResultNode = mapper.createObjectNode();
            // A null prefix marks the top level, so top-level keys carry no leading dot.
            addFlattenedResult(flattenedFieldSet, flattenedResultNode, result, fields, null);
            mappedResult.add(flattenedResultNode);
        }
        ADQLResponseField[] flattenedFields = flattenedFieldSet.toArray(new ADQLResponseField[flattenedFieldSet.size()]);

        uiGridFlattenedResponse.setFields(flattenedFields);
        uiGridFlattenedResponse.setResults(mappedResult);
    }

    /**
     * Values are positional: element i of dataNode belongs to fields[i]. When dataNode is null or
     * JSON null, every field is still walked, so each row gets a key, with a null value, for every
     * leaf column.
     */
    private void addFlattenedResult(Set<ADQLResponseField> flattenedFieldSet, ObjectNode propertyNodes, JsonNode dataNode, ADQLResponseField[] fields, String prefix) {
        for (int i = 0; i < fields.length; i++) {

            ADQLResponseField field = fields[i];
            ADQLResponseField[] nestedFields = new ADQLResponseField[0];
            if (field != null) {
                nestedFields = field.getFields();
            }
            String fieldPath;
            // A dotted path is built from the parent path. For example, prefix "segments" and
            // field "userData" give "segments.userData".
            if (!StringUtils.isEmpty(prefix)) {
                fieldPath = prefix + "." + field.getField();
            } else {
                fieldPath = field.getField();
            }
            JsonNode fieldNode = null;
            // Types are matched by upper-cased substring, so any type containing OBJECT or ARRAY
            // takes the nested branch.
            String fieldType = field.getType().toUpperCase();

            if (dataNode != null && !dataNode.isNull()) {
                // Jackson's get(int) returns null for a missing index or a non-array node, and
                // that null then flows down as a missing value.
                fieldNode = dataNode.get(i);
            }
            // A field with nested fields whose type has neither OBJECT nor ARRAY produces no
            // column at all.
            if (nestedFields != null && nestedFields.length > 0) {
                if (StringUtils.contains(fieldType, "OBJECT")) {
                    // flatten this object by adding the resultNodes of nested fields
                    addFlattenedResult(flattenedFieldSet, propertyNodes, fieldNode, field.getFields(), fieldPath);

                } else if (StringUtils.contains(fieldType, "ARRAY")) {
                    // pick the first array element; if field name is 'segments' then choose the element with matching property
                    JsonNode selectedElement = null;
                    if (fieldNode != null && !fieldNode.isNull()) {
                        // The first element is the default. It is null when the array is empty.
                        selectedElement = fieldNode.get(0);
                        if (field.getField().equalsIgnoreCase(ARRAY_FIELD)) {
                            Integer matchingPropertyIndex = getMatchingPropertyIndex(ARRAY_FIELD_MATCHING_PROPERTY, field.getFields());
                            if (matchingPropertyIndex != -1) {
                                for (Iterator<JsonNode> elementIterator = fieldNode.elements(); elementIterator.hasNext(); ) {
                                    JsonNode element = elementIterator.next();
                                    // Only a real JSON boolean true matches; a string "true" does
                                    // not. If no element matches, the first element is kept.
                                    if (!element.get(matchingPropertyIndex).isNull() && element.get(matchingPropertyIndex).isBoolean() && element.get(matchingPropertyIndex).asBoolean()) {
                                        selectedElement = element;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // A null selected element still recurses, so every sub-field of the array gets
                    // a column with a null value.
                    addFlattenedResult(flattenedFieldSet, propertyNodes, selectedElement, field.getFields(), fieldPath);
                }
            } else {
                // leaf
                String textValue = null;
                if (fieldNode != null && !fieldNode.isNull()) {
                    // A leaf holding an array keeps only its first element. For example, [5,6]
                    // gives "5", [[1,2],3] gives "[1,2]", and an empty array gives null.
                    if (fieldNode.isArray()) {
                        fieldNode = fieldNode.get(0);
                    }
                    if (fieldNode != null && !fieldNode.isNull()) {
                        if (fieldNode.isArray()) {
                            // stringify all arrays
                            textValue = fieldNode.toString();
                        } else {
                            textValue = fieldNode.asText();
                        }
                    }
                }
                // An aggregated leaf is keyed by aggregation and field name, without the dotted
                // prefix. For example, aggregation "count" on field "id" gives "count_id".
                if (field.getAggregation() != null) {
                    fieldPath = field.getAggregation() + "_" + field.getField();
                }
                // The new descriptor uses the computed key as its field name, so grid columns line
                // up with the keys written into each row.
                ADQLResponseField flattenedField = new ADQLResponseField(field.getType(), field.getAggregation(), field.getLabel(), fieldPath, null);
                flattenedFieldSet.add(flattenedField);
                // The same key from another field overwrites the earlier value in this row.
                propertyNodes.put(fieldPath, textValue);
            }
        }
    }

    /**
     * Returns the position of the first sub-field whose name matches ignoring case, or -1 when
     * none matches.
     */
    private Integer getMatchingPropertyIndex(String property, ADQLResponseField[] fields) {
        for (Integer index = 0; index < fields.length; index++) {
            if (fields[index].getField().equalsIgnoreCase(property)) {
                return index;
            }
        }
        return -1;
    }
}
