/*
 * Turns server audit operations into UI audit operations, mostly field for field, through one
 * shared instance. `serverToUiDto` copies the operation type by enum name and copies the path. For
 * operations whose path starts with "/exclusionPeriods" it rewrites the previous and current
 * values: each JSON string is parsed into a server `ExclusionPeriod`, mapped by
 * `AnalyticsExclusionPeriodMapper`, and written back out as UI JSON. Mapping the other way always
 * throws.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.audit;

import com.appdynamics.analytics.shared.rest.dto.slm.audit.AuditOperation;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.ExclusionPeriod;
import com.appdynamics.analytics.shared.rest.dto.validation.Reader;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.controllerWeb.dto.analytics.DtoMapper;
import com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance.AnalyticsExclusionPeriod;
import com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance.AnalyticsExclusionPeriodMapper;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.eclipse.jetty.io.RuntimeIOException;

/**
 * Provides mapping between {@link AnalyticsAuditOperation} and {@link AuditOperation}. This mappings is not as simple
 * field for field conversion, rather this does more work enriching some of the data between the DTOs.
 */
@TSCodeGen(exclude = true)
public class AnalyticsAuditOperationMapper implements DtoMapper<AuditOperation, AnalyticsAuditOperation> {

    /**
     * The only instance, since the constructor is private; it has no fields, so callers can share
     * it freely.
     */
    public static final AnalyticsAuditOperationMapper AUDIT_OPERATION_MAPPER = new AnalyticsAuditOperationMapper();

    private AnalyticsAuditOperationMapper() { }

    @Override
    public AuditOperation uiToServerDto(AnalyticsAuditOperation uiDto) {
        // Only the server-to-UI direction exists, so any caller of this method gets an
        // `UnsupportedOperationException`.
        throw new UnsupportedOperationException("Trying to create AuditOperation from AnalyticsAuditOperation; we do " +
                "not currently support DTO conversion in this" +
                "direction.");
    }

    @Override
    public AnalyticsAuditOperation serverToUiDto(AuditOperation serverDto) {
        // A missing server DTO is reported to the REST caller as an HTTP 500 with a text body,
        // rather than as a null result.
        if (serverDto == null) {
            Response response = Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity("AuditOperation was null when returned by server.").build();
            throw new WebApplicationException(response);
        }
        // Matching is by constant name, so the UI enum must declare every name the server enum can
        // return; otherwise `valueOf` throws `IllegalArgumentException`.
        AnalyticsAuditOperation.OperationType uiOperationType = AnalyticsAuditOperation.OperationType.valueOf(
                serverDto.getType().name()
        );
        String path = serverDto.getPath();
        String uiPreviousValue;
        String uiCurrentValue;
        // Only exclusion-period paths carry values in the server JSON shape that must be
        // converted; values on all other paths go through untouched.
        if (path.startsWith("/exclusionPeriods")) {
            uiPreviousValue = convertExclusionPeriod(serverDto.getPreviousValue());
            uiCurrentValue = convertExclusionPeriod(serverDto.getCurrentValue());
        } else {
            uiPreviousValue = serverDto.getPreviousValue();
            uiCurrentValue = serverDto.getCurrentValue();
        }
        return new AnalyticsAuditOperation(uiOperationType, path, uiPreviousValue, uiCurrentValue);
    }

    /**
     * Returns null for a null value, so an operation with no previous or current value keeps null
     * there. Otherwise it converts JSON to a server object, then to a UI object, then back to
     * JSON.
     */
    private String convertExclusionPeriod(String serverExclusionPeriod) {
        if (serverExclusionPeriod == null) {
            return null;
        }
        AnalyticsExclusionPeriod exclusionPeriod = AnalyticsExclusionPeriodMapper.EXCLUSION_PERIOD_MAPPER
                .serverToUiDto(convertToExclusionPeriodObject(serverExclusionPeriod));
        return convertToString(exclusionPeriod);
    }

    /**
     * Jackson write failures become an unchecked `RuntimeIOException` that names the period's uid.
     */
    private String convertToString(AnalyticsExclusionPeriod exclusionPeriod) {
        try {
            return Reader.DEFAULT_JSON_MAPPER.writeValueAsString(exclusionPeriod);
        } catch (JsonProcessingException e) {
            throw new RuntimeIOException(
                    "Error while writing SLM configuration with uid " + exclusionPeriod.getUid() + " to String.", e
            );
        }
    }

    /**
     * Jackson read failures become an unchecked `RuntimeIOException` whose message includes the
     * raw input string.
     */
    private ExclusionPeriod convertToExclusionPeriodObject(String exclusionPeriod) {
        try {
            return Reader.DEFAULT_JSON_MAPPER.readValue(exclusionPeriod, ExclusionPeriod.class);
        } catch (IOException e) {
            throw new RuntimeIOException(
                    "Error while reading SLM configuration exclusion period: " + exclusionPeriod, e
            );
        }
    }
}
