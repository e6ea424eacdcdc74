/*
 * JAX-RS contract under path report for scheduled reports: listing, creating, updating, deleting,
 * enabling or disabling by id, sending through the client, and reading one boolean flag. Every
 * POST declares a JSON request body. Only list, update and the flag endpoint return a value.
 */
package com.appdynamics.ui.api.platform.reports;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.scheduledreports.ScheduledReport;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("report")
public interface ReportsUiService {
    @GET
    @Path("list")
    ScheduledReport[] listReports() throws ServerException;

    @POST
    @Path("create")
    @Consumes(MediaType.APPLICATION_JSON)
    void createReport(ScheduledReport report) throws ServerException;

    @POST
    @Path("update")
    @Consumes(MediaType.APPLICATION_JSON)
    ScheduledReport updateReport(ScheduledReport report) throws ServerException;

    /**
     * The ids arrive as a JSON array in the body, for example [3, 7].
     */
    @POST
    @Path("deleteReports")
    @Consumes(MediaType.APPLICATION_JSON)
    void deleteReports(long[] reportIds) throws ServerException;

    @POST
    @Path("sendViaClient")
    @Consumes(MediaType.APPLICATION_JSON)
    void sendClient(ScheduledReport report) throws ServerException;

    /**
     * The flag comes from the path and the ids from the JSON body. For example, a POST to
     * setEnabled/false with body [4, 9] passes enabled=false and reportIds {4, 9}.
     */
    @POST
    @Path("setEnabled/{enabled}")
    @Consumes(MediaType.APPLICATION_JSON)
    void setEnabled(long[] reportIds, @PathParam("enabled") boolean enabled) throws ServerException;

    @GET
    @Path("isAuditApplicationContextEnhancementEnabled")
    @Produces(MediaType.APPLICATION_JSON)
    boolean isAuditApplicationContextEnhancementEnabled() throws ServerException;
}
