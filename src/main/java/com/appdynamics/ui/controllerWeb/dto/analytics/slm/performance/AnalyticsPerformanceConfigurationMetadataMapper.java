package com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance;

import com.appdynamics.analytics.shared.rest.dto.slm.performance.PerformanceConfigurationMetadata;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.controllerWeb.dto.analytics.DtoMapper;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * This class is for converting between the java mapped DTO
 * {@link PerformanceConfigurationMetadata} and the ui mapped DTO
 * {@link AnalyticsPerformanceConfigurationMetadata}.
 */
@TSCodeGen(exclude = true)
final public class AnalyticsPerformanceConfigurationMetadataMapper implements
        DtoMapper<PerformanceConfigurationMetadata, AnalyticsPerformanceConfigurationMetadata> {

    /**
     * Implementation for AnalyticsPerformanceConfigurationMetadataMapper class is a singleton
     */
    public static final AnalyticsPerformanceConfigurationMetadataMapper PERFORMANCE_CONFIGURATION_METADATA_MAPPER =
            new AnalyticsPerformanceConfigurationMetadataMapper();

    /**
     * Private Constructor
     */
    private AnalyticsPerformanceConfigurationMetadataMapper() {}

    /**
     * converts {@link AnalyticsPerformanceConfigurationMetadata} to {@link PerformanceConfigurationMetadata}
     *
     * @param uiDto the ui mapped DTO AnalyticsPerformanceConfigurationMetadata we are mapping from
     */
    @Override
    public PerformanceConfigurationMetadata uiToServerDto(
            AnalyticsPerformanceConfigurationMetadata uiDto) {
        // uiDto must not be null. The resolved names are not passed to the server object.
        Long createdBy = uiDto.getCreatedBy();
        Long lastModifiedBy = uiDto.getLastModifiedBy();

        DateTime creationTime = null;
        DateTime lastModifiedTime = null;

        Long uiCreationTime = uiDto.getCreationTime();
        if (uiCreationTime != null) {
            // The UI millis are taken as a UTC instant.
            creationTime = new DateTime(uiCreationTime, DateTimeZone.UTC);
        }

        Long uiLastModifiedTime = uiDto.getLastModifiedTime();
        if (uiLastModifiedTime != null) {
            lastModifiedTime = new DateTime(uiLastModifiedTime, DateTimeZone.UTC);
        }

        return new PerformanceConfigurationMetadata(creationTime, lastModifiedTime, createdBy, lastModifiedBy);
    }

    /**
     * converts {@link PerformanceConfigurationMetadata} to {@link AnalyticsPerformanceConfigurationMetadata}
     *
     * @param serverDto the ServerMapped DTO PerformanceConfigurationMetadata we are mapping from
     */
    @Override
    public AnalyticsPerformanceConfigurationMetadata serverToUiDto(
            PerformanceConfigurationMetadata serverDto) {
        // A missing metadata object from the server reaches the client as HTTP 500 with this
        // message.
        if (serverDto == null) {
            Response response =
                    Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity("PerformanceConfigurationMetadata was null when returned by server.").build();
            throw new WebApplicationException(response);
        } else {
            Long createdBy = serverDto.getCreatedBy();
            Long lastModifiedBy = serverDto.getLastModifiedBy();

            Long creationTime = null;
            if (serverDto.getCreationTime() != null) {
                // withZone keeps the instant and only swaps the zone. A value at 10:00 +02:00
                // becomes 08:00 UTC, the same millis. UTC values built by uiToServerDto come back
                // unchanged.
                creationTime = serverDto.getCreationTime().withZone(DateTimeZone.UTC).getMillis();
            }

            Long lastModifiedTime = null;
            if (serverDto.getLastModifiedTime() != null) {
                lastModifiedTime = serverDto.getLastModifiedTime().withZone(DateTimeZone.UTC).getMillis();
            }

            // The resolved names start out null; callers fill them in through the setters.
            return new AnalyticsPerformanceConfigurationMetadata(creationTime, lastModifiedTime, createdBy,
                lastModifiedBy);
        }
    }
}
