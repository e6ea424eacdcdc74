/*
 * Converts server audit operations into UI audit operations in one direction only, since
 * uiToServerDto always throws. serverToUiDto copies the type by enum name and copies the path. The
 * previous and current values pass through unchanged unless the path starts with
 * "/exclusionPeriods". In that case each value is parsed from JSON into a server ExclusionPeriod,
 * mapped by the exclusion period mapper, and written back to JSON, and any read or write failure
 * is rethrown as an unchecked RuntimeIOException. The constructor is private, so every caller
 * shares the single static instance.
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

@TSCodeGen(exclude = true)
public class AnalyticsAuditOperationMapper implements DtoMapper<AuditOperation, AnalyticsAuditOperation> {
    /**
     * The mapper keeps no per-call state, so one instance can serve every caller.
     */
    public static final AnalyticsAuditOperationMapper AUDIT_OPERATION_MAPPER = new AnalyticsAuditOperationMapper();

    private AnalyticsAuditOperationMapper() {

    }

    @Override
    public AuditOperation uiToServerDto(AnalyticsAuditOperation uiDto) {
        throw new UnsupportedOperationException(
                "Trying to create AuditOperation from AnalyticsAuditOperation; we do not currently support DTO conversion in this" + "direction.");
    }

    @Override
    public AnalyticsAuditOperation serverToUiDto(AuditOperation serverDto) {
        // A null operation is reported as a 500 response instead of failing with a
        // NullPointerException further down.
        if (serverDto == null) {
            Response response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity("AuditOperation was null when returned by server.")
                                        .build();
            throw new WebApplicationException(response);
        }

        // Types are matched by constant name, so each server type name must also exist in
        // OperationType; otherwise valueOf throws IllegalArgumentException.
        AnalyticsAuditOperation.OperationType operationType = AnalyticsAuditOperation.OperationType.valueOf(serverDto.getType().name());
        String path = serverDto.getPath();

        String previousValue;
        String currentValue;

        // This is a prefix match, so any path beginning with "/exclusionPeriods", such as
        // "/exclusionPeriods/0", takes the conversion branch.
        if (path.startsWith("/exclusionPeriods")) {
            previousValue = convertExclusionPeriod(serverDto.getPreviousValue());
            currentValue = convertExclusionPeriod(serverDto.getCurrentValue());
        } else {
            previousValue = serverDto.getPreviousValue();
            currentValue = serverDto.getCurrentValue();
        }

        return new AnalyticsAuditOperation(operationType, path, previousValue, currentValue);
    }

    private String convertExclusionPeriod(String serverExclusionPeriod) {
        // A missing side of the change, such as the previous value of an add, stays null instead
        // of being parsed.
        if (serverExclusionPeriod == null) {
            return null;
        }

        // Re-serialize the server's exclusion period JSON in the form the UI expects.
        AnalyticsExclusionPeriod exclusionPeriod = AnalyticsExclusionPeriodMapper.EXCLUSION_PERIOD_MAPPER
                .serverToUiDto(convertToExclusionPeriodObject(serverExclusionPeriod));

        return convertToString(exclusionPeriod);
    }

    private String convertToString(AnalyticsExclusionPeriod exclusionPeriod) {
        try {
            return Reader.DEFAULT_JSON_MAPPER.writeValueAsString(exclusionPeriod);
        } catch (JsonProcessingException e) {
            throw new RuntimeIOException("Error while writing SLM configuration with uid " + exclusionPeriod.getUid() + " to String.", e);
        }
    }

    private ExclusionPeriod convertToExclusionPeriodObject(String exclusionPeriod) {
        try {
            // The raw JSON goes into the message so that it shows which value failed to parse.
            return Reader.DEFAULT_JSON_MAPPER.readValue(exclusionPeriod, ExclusionPeriod.class);
        } catch (IOException e) {
            throw new RuntimeIOException("Error while reading SLM configuration exclusion period: " + exclusionPeriod, e);
        }
    }
}
