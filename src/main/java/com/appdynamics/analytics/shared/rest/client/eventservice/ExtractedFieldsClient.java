package com.appdynamics.analytics.shared.rest.client.eventservice;

import com.appdynamics.analytics.shared.rest.dto.ExtractedFieldDefinition;
import com.appdynamics.analytics.shared.rest.dto.log.FieldExtractionLog;
import com.appdynamics.analytics.shared.rest.dto.log.LogFieldNameRecommendationEntity;
import java.util.List;

public interface ExtractedFieldsClient {

    List<ExtractedFieldDefinition> getExtractedFields(String value, String value2, String value3, List<String> list, boolean flag);

    ExtractedFieldDefinition getExtractedField(String value, String value2, String value3, String value4);

    void createExtractedField(String value, String value2, String value3, ExtractedFieldDefinition extractedFieldDefinition);

    void updateExtractedField(String value, String value2, String value3, ExtractedFieldDefinition extractedFieldDefinition);

    void deleteExtractedField(String value, String value2, String value3, String value4);

    void validateExtractedField(String value, String value2, String value3, ExtractedFieldDefinition extractedFieldDefinition);

    String inferRegex(String value, String value2, String value3, List<FieldExtractionLog> list);

    String inferFieldName(String value, String value2, String value3, LogFieldNameRecommendationEntity logFieldNameRecommendationEntity);

    List<ExtractedFieldDefinition> getExtractedFields(String value, String value2, String value3, Object value4, boolean flag);
}
