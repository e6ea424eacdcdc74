package com.fenvetra.ee.controller.api.dto.analytics.log;

import static org.testng.Assert.assertEquals;

import org.testng.annotations.Test;

/**
 * A manual regex extraction keeps the field it reads from when it is stored as parameter text and
 * read back.
 */
public class AnalyticsFieldManualRegexConfigDTOTest {

    @Test
    public void theSourceFieldIsReadBackFromTheStoredParameters() {
        AnalyticsFieldManualRegexConfigDTO saved = new AnalyticsFieldManualRegexConfigDTO();
        saved.setRegex("status=(\\d+)");
        saved.setSourceField("request");

        AnalyticsFieldManualRegexConfigDTO read = new AnalyticsFieldManualRegexConfigDTO();
        read.setFieldParameters(FieldParameters.deserialize(saved.getFieldParameters().serialize()));

        assertEquals(read.getSourceField(), "request");
    }
}
