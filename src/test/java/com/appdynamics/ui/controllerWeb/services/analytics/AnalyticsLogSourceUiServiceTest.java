/*
 * Builds log source configurations from JSON that pair a grok extraction with a mask, converts
 * them to the shared DTO, and runs the service's object-level consistency check on each. Masking
 * the string field passes. Masking the field that the pattern types as an int throws a
 * WebApplicationException, whose response entity is a RestErrorBody carrying the refusal message.
 */
package com.appdynamics.ui.controllerWeb.services.analytics;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.expectThrows;

import com.appdynamics.analytics.log.shared.dto.LogSourceConfigurationDTO;
import com.appdynamics.ui.controllerWeb.util.LogSourceConfigurationUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.rest.RestErrorBody;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.ext.RuntimeDelegate;

import org.glassfish.jersey.internal.RuntimeDelegateImpl;
import org.testng.annotations.Test;

/**
 * The fields a grok extraction makes carry the pattern's types: its STRING field may be masked,
 * its NUMBER field may not.
 */
public class AnalyticsLogSourceUiServiceTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Test
    public void aMaskOfAFieldTheGrokExtractionMadeANumberIsRefused() throws Exception {
        // the server's JAX-RS runtime builds the response of the refusal
        RuntimeDelegate.setInstance(new RuntimeDelegateImpl());
        AnalyticsLogSourceUiService service = new AnalyticsLogSourceUiService();
        // w comes from WORD, a STRING field, so the check passes, and the absence of an exception
        // is the assertion here.
        service.validateConfigurationObjectLevelConsistency(logSourceMasking("w"));
        // In the grok pattern, n is declared NUMBER with an int conversion, so it is not of type
        // STRING.
        LogSourceConfigurationDTO maskingANumber = logSourceMasking("n");
        WebApplicationException refusal = expectThrows(WebApplicationException.class,
                () -> service.validateConfigurationObjectLevelConsistency(maskingANumber));
        // The response entity can only be built because the Jersey RuntimeDelegate was set first;
        // it is cast to RestErrorBody to read the message.
        assertEquals(((RestErrorBody) refusal.getResponse().getEntity()).getMessage(),
                "Attempt has been made to mask [n] which is not of type STRING");
    }

    /**
     * Only the masked field name varies. The grok step reads the message field and defines w and
     * n, and the mask replaces the chosen field's value with x.
     */
    private static LogSourceConfigurationDTO logSourceMasking(String field) throws Exception {
        return LogSourceConfigurationUtil.convertLogSourceConfigurationDTO(MAPPER.readValue("{\"fieldConfigurations\":["
                + "{\"fieldConfigType\":\"GROK\",\"sourceField\":\"message\",\"grokPattern\":\"%{WORD:w} %{NUMBER:n:int}\"},"
                + "{\"fieldConfigType\":\"MASK\",\"maskField\":\"" + field + "\",\"maskType\":\"REPLACE\",\"replaceString\":\"x\"}]}",
                AnalyticsLogSourceConfigDTO.class));
    }
}
