/*
 * Declares a two-route paging API under app/list for the all-applications list. The all route
 * takes a filtered request sortable by AllApplicationsFields and returns a page of Long keys. The
 * ids route takes a list of Long ids and returns AllApplicationDashboardItem data for them, so a
 * caller can fetch keys first and details second.
 */
package com.appdynamics.ui.api.apm.app;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.pages.applications.AllApplicationDashboardItem;
import com.fenvetra.ee.controller.api.dto.pages.applications.AllApplicationsFields;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("app/list")
@TSCodeGen(exclude = true)
@UiCodeGen
public interface ApplicationListUiService {

    /**
     * The filter here is itself a list of Long values, wrapped in a RequestFilter.
     */
    @Path("all")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public PaginatedResult<Long> getAllApplicationsDashboardItemKeys(
            PaginatedRequest<RequestFilter<List<Long>, AllApplicationsFields>, AllApplicationsFields> payload)
            throws ServerException;

    @Path("ids")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public PaginatedResult<AllApplicationDashboardItem> getAllApplicationsDashboardItemData(
            PaginatedRequest<List<Long>, AllApplicationsFields> payload) throws ServerException;

}
