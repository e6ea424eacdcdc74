/*
 * Declares JAX-RS endpoints under web/pagelist that serve EUM web page list rows. Two paginated
 * endpoints share EumPageListFields as their field type and both return a PaginatedResult of
 * EUMPageListRowData, but they differ in payload. A third endpoint returns an unpaged list of top
 * pages for an EumTopPagesQuery.
 */
package com.appdynamics.ui.api.eum.web;

import com.appdynamics.controller.api.eum.web.EumPageListFilter;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.pages.eum.web.EumPageListFields;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.ui.EUMPageListRowData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@TSCodeGen(exclude = true)
@Path("web/pagelist")
public interface EumPageListUiService {

    /**
     * The root path maps this method to web/pagelist itself, and its request payload is an
     * EumPageListFilter.
     */
    @POST
    @Path("/")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    PaginatedResult<EUMPageListRowData> getKeysAndMetaData(PaginatedRequest<EumPageListFilter, EumPageListFields> pagedKeysRequest) throws ServerException;

    /**
     * Here the request payload is a list of rows, not a filter.
     */
    @POST
    @Path("data")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    PaginatedResult<EUMPageListRowData> getData(PaginatedRequest<List<EUMPageListRowData>, EumPageListFields> pagedDataRequest) throws ServerException;

    @POST
    @Path("getEumTopPageList")
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes(MediaType.APPLICATION_JSON)
    public List<EUMPageListRowData> getEumTopPageList(EumTopPagesQuery query) throws ServerException;
}
