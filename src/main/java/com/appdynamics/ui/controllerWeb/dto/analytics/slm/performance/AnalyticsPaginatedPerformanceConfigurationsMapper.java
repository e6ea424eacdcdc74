/*
 * Converts a server page of performance configurations into the UI page type; only this direction
 * is implemented, and the reverse call throws UnsupportedOperationException. The total, offset and
 * limit are copied unchanged, possibly as nulls, and each item goes through the single-item
 * mapper's shared instance. A null page becomes an HTTP 500 WebApplicationException, while a null
 * item list gives an empty list.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.slm.performance;

import com.appdynamics.analytics.shared.rest.dto.slm.performance.PaginatedPerformanceConfigurations;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PerformanceConfiguration;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.controllerWeb.dto.analytics.DtoMapper;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

@TSCodeGen(exclude = true)
public final class AnalyticsPaginatedPerformanceConfigurationsMapper  implements DtoMapper<PaginatedPerformanceConfigurations, AnalyticsPaginatedPerformanceConfigurations> {
    /**
     * Shared instance; the private constructor below leaves this as the only way to get one, and
     * it holds no state.
     */
    public static final AnalyticsPaginatedPerformanceConfigurationsMapper PAGINATED_PERFORMANCE_CONFIGURATIONS_MAPPER = new AnalyticsPaginatedPerformanceConfigurationsMapper();

    private AnalyticsPaginatedPerformanceConfigurationsMapper() {}

    @Override
    public PaginatedPerformanceConfigurations uiToServerDto(AnalyticsPaginatedPerformanceConfigurations uiDto) {
        // The two string parts are joined with no space between "this" and "direction".
        throw new UnsupportedOperationException("Trying to create PaginatedPerformanceConfigurations from AnalyticsPaginatedPerformanceConfigurations; we do not currently support DTO conversion in this" +
                "direction.");
    }

    @Override
    public AnalyticsPaginatedPerformanceConfigurations serverToUiDto(PaginatedPerformanceConfigurations serverDto) {
        // A missing page is reported as a 500 with a plain-text entity, not returned as null.
        if (serverDto == null) {
            Response response = Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity("PaginatedPerformanceConfigurations was null when returned by server.").build();
            throw new WebApplicationException(response);
        }

        Long totalResults = serverDto.getTotalResults();
        Long offset = serverDto.getOffset();
        Integer limit = serverDto.getLimit();
        // Always a new list, so the result never has null items, even when the server sent none.
        List<AnalyticsPerformanceConfiguration> items = new ArrayList<>();

        if (serverDto.getItems() != null) {
            for (PerformanceConfiguration performanceConfiguration : serverDto.getItems()) {
                // Items keep their server order.
                items.add(AnalyticsPerformanceConfigurationMapper.PERFORMANCE_CONFIGURATION_MAPPER
                        .serverToUiDto(performanceConfiguration));
            }
        }
        return new AnalyticsPaginatedPerformanceConfigurations(totalResults, offset, limit, items);
    }
}
