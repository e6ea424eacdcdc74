/*
 * Declares a JAX-RS resource under the path thresholds for reading and writing request thresholds,
 * snapshot collection policy and the snapshot quiet time after an SLA failure. Reads are GET calls
 * that take their keys from path segments and return JSON. Writes are POST calls that take the
 * application or transaction id and any flags as query parameters. Where a write has a request
 * body, the JSON body binds to its one unannotated parameter. Every method may throw
 * ServerException.
 */
package com.appdynamics.ui.api.apm.config.transactionThreshold;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTRequestThresholds;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SnapshotCollectionPolicy;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@UiCodeGen
@Path("thresholds")
public interface TransactionThresholdUiService {

    /**
     * Both keys come from path segments, and JAX-RS converts background to a boolean, so the
     * segment is expected to read true or false.
     */
    @GET
    @Path("transactionThresholdConfiguration/{applicationId}/{background}")
    @Produces(MediaType.APPLICATION_JSON)
    BusinessTransactionConfiguration getTransactionThresholdConfiguration(@PathParam("applicationId") long applicationId,@PathParam("background") boolean background) throws ServerException;

    /**
     * The result is a bare int sent as the JSON body, not a wrapper object.
     */
    @GET
    @Path("getSnapshotQuietTimePostSLAFailure/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    int getSnapshotQuietTimePostSLAFailure(@PathParam("applicationId") long applicationId) throws ServerException;

    /**
     * The JSON body binds to btRequestThresholds, the one parameter without a JAX-RS annotation.
     * If a query parameter is missing, JAX-RS gives the primitive its default value, so
     * applyToAllTransactions and background become false and applicationId becomes 0.
     */
    @POST
    @Path("setRequestThresholdConfiguration")
    @Consumes(MediaType.APPLICATION_JSON)
    void setRequestThresholdConfiguration(@QueryParam("applicationId") long applicationId, BTRequestThresholds btRequestThresholds,
                 @QueryParam("applyToAllTransactions") boolean applyToAllTransactions, @QueryParam("background") boolean background) throws ServerException;


    /**
     * Uses the same parameter layout as setRequestThresholdConfiguration, but the body is a
     * SnapshotCollectionPolicy.
     */
    @POST
    @Path("setSnapshotPolicyConfiguration")
    @Consumes(MediaType.APPLICATION_JSON)
    void setSnapshotPolicyConfiguration(@QueryParam("applicationId") long applicationId, SnapshotCollectionPolicy snapshotCollectionPolicy,
          @QueryParam("applyToAllTransactions") boolean applyToAllTransactions, @QueryParam("background") boolean background) throws ServerException;

    /**
     * Both values arrive as query parameters and there is no body parameter. A missing
     * timeInMinutes binds to 0.
     */
    @POST
    @Path("setSnapshotQuietTimePostSLAFailure")
    @Consumes(MediaType.APPLICATION_JSON)
    void setSnapshotQuietTimePostSLAFailure(@QueryParam("applicationId") long applicationId, @QueryParam("timeInMinutes") int timeInMinutes) throws ServerException;

    /**
     * Targets a single transaction by transactionId, not an application, and takes the thresholds
     * from the body.
     */
    @POST
    @Path("setBusinessTransactionObjectsRequestThresholds")
    @Consumes(MediaType.APPLICATION_JSON)
    void setBusinessTransactionObjectsRequestThresholds(@QueryParam("transactionId") long transactionId, BTRequestThresholds btRequestThresholds) throws ServerException;


    /**
     * Targets a single transaction by transactionId and takes the policy from the body.
     */
    @POST
    @Path("setSnapshotCollectionPolicyForTransactions")
    @Consumes(MediaType.APPLICATION_JSON)
    void setSnapshotCollectionPolicyForTransactions(@QueryParam("transactionId") long transactionId, SnapshotCollectionPolicy snapshotCollectionPolicy) throws ServerException;

}
