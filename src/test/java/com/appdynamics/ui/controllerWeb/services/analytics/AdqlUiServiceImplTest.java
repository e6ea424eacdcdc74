/*
 * Runs queries through the real validateQuery with no mocks. A valid query must be accepted, and
 * an invalid one must report where parsing stops.
 */
package com.appdynamics.ui.controllerWeb.services.analytics;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;

import com.appdynamics.ui.api.analytics.adql.request.ADQLValidationRequest;
import com.appdynamics.ui.api.analytics.adql.response.ADQLValidationResponse;

import org.testng.annotations.Test;

/**
 * ADQL queries are checked against the controller's ADQL grammar.
 */
public class AdqlUiServiceImplTest {

    @Test
    public void queryWithConditionsAndLimitIsValid() {
        ADQLValidationResponse response = new AdqlUiServiceImpl().validateQuery(new ADQLValidationRequest(
                "SELECT eventType, summary FROM events WHERE eventType = 'CUSTOM' AND severity IN ('ERROR', 'WARN') LIMIT 10"));
        assertTrue(response.isValid());
    }

    /**
     * An invalid query answers the line and column of its first error.
     */
    @Test
    public void invalidQueryAnswersWhereItFails() {
        // The second line, FROM events WHERE = 3, holds the equals sign at index 18 when its first
        // character counts as 0. The expected values count lines from 1 and columns from 0.
        ADQLValidationResponse response = new AdqlUiServiceImpl().validateQuery(new ADQLValidationRequest(
                "SELECT summary\nFROM events WHERE = 3"));
        assertFalse(response.isValid());
        assertEquals(response.getErrorDetails().getErrorLineNumber(), 2);
        assertEquals(response.getErrorDetails().getErrorColumnNumber(), 18);
    }
}
