/*
 * Declares a paginated JAX-RS grid API under mobile/networkrequestlist, with both lists keyed by
 * EumMobileNetworkRequestListFields. The root POST takes a paginated request filtered by an
 * EumMobileNetworkRequestListFilter and returns rows of EumMobileNetworkRequestData. The data POST
 * takes a paginated request whose filter slot is itself a list of such rows, and it returns a
 * paginated result of the same row type. Callers can therefore pass rows from the first call into
 * the second.
 */
package com.appdynamics.ui.api.eum.mobile;

import com.appdynamics.controller.api.eum.mobile.EumMobileNetworkRequestListFilter;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.pages.eum.mobile.EumMobileNetworkRequestListFields;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.ui.EumMobileNetworkRequestData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * Both methods accept POST with JSON bodies, return JSON and declare ServerException.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
@Path("mobile/networkrequestlist")
public interface EumMobileNetworkRequestListUiService {
    /**
     * Get network request grid data.
     *
     * @param request (paginated)
     * @return List of {@link EumMobileNetworkRequestData}.
     * @throws ServerException
     */
    @Path("/")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    PaginatedResult<EumMobileNetworkRequestData> getKeysAndMetaData(PaginatedRequest<EumMobileNetworkRequestListFilter, EumMobileNetworkRequestListFields> request) throws ServerException;

    /**
     * Get all the data for a grid item.
     */
    @Path("data")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    PaginatedResult<EumMobileNetworkRequestData> getData(PaginatedRequest<List<EumMobileNetworkRequestData>, EumMobileNetworkRequestListFields> pageRequest) throws ServerException;
}
