/*
 * Declares calls that list, read, create, update, delete and validate the extracted field
 * definitions of an event type. They also infer a regex from sample logs, or a field name from a
 * recommendation entity.
 */
package com.appdynamics.analytics.shared.rest.client.eventservice;

import com.appdynamics.analytics.shared.rest.dto.ExtractedFieldDefinition;
import com.appdynamics.analytics.shared.rest.dto.log.FieldExtractionLog;
import com.appdynamics.analytics.shared.rest.dto.log.LogFieldNameRecommendationEntity;
import java.util.List;

public interface ExtractedFieldsClient {

    List<ExtractedFieldDefinition> getExtractedFields(String accountName, String accessKey, String eventType, List<String> sourceTypes, boolean includeDisabled);

    ExtractedFieldDefinition getExtractedField(String accountName, String accessKey, String eventType, String fieldName);

    void createExtractedField(String accountName, String accessKey, String eventType, ExtractedFieldDefinition extractedFieldDefinition);

    void updateExtractedField(String accountName, String accessKey, String eventType, ExtractedFieldDefinition extractedFieldDefinition);

    void deleteExtractedField(String accountName, String accessKey, String eventType, String fieldName);

    void validateExtractedField(String accountName, String accessKey, String eventType, ExtractedFieldDefinition extractedFieldDefinition);

    String inferRegex(String accountName, String accessKey, String eventType, List<FieldExtractionLog> logs);

    String inferFieldName(String accountName, String accessKey, String eventType, LogFieldNameRecommendationEntity logFieldNameRecommendationEntity);

    /**
     * This overload differs only in taking sourceTypes as Object; a List<String> argument, or a
     * bare null literal as the more specific type, binds to the List overload at compile time.
     */
    List<ExtractedFieldDefinition> getExtractedFields(String accountName, String accessKey, String eventType, Object sourceTypes, boolean includeDisabled);
}
