/*
 * Declares one JAX-RS GET endpoint under topBusinessTransactions that returns, as JSON, a list of
 * BusinessTransactionApplicationArtContribution entries for one application.
 */
package com.appdynamics.ui.api.apm.bt.topBusinessTransactions;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import static javax.ws.rs.core.MediaType.APPLICATION_JSON;

@UiCodeGen
@Path("topBusinessTransactions")
public interface TopBusinessTransactionsUiService {

    /**
     * applicationId comes from the path, and the time bounds come from query parameters bound to
     * primitive longs, so under JAX-RS an absent bound arrives as 0; nothing here checks that
     * start precedes end.
     */
    @GET
    @Path("getApplicationArtContributionForBusinessTransactions/{applicationId}")
    @Produces(APPLICATION_JSON)
    List<BusinessTransactionApplicationArtContribution> getApplicationArtContributionForBusinessTransactions(
            @PathParam("applicationId") long applicationId,
            @QueryParam("timeRangeStart") long startTime,
            @QueryParam("timeRangeEnd") long endTime) throws ServerException;

}
