/*
 * Declares a JAX-RS resource rooted at "bt" for business transactions: GET endpoints return list,
 * dashboard, graph and call statistics for an application, BT, component or link, and POST
 * endpoints change BTs by exclusion, deletion, renaming, grouping, background marking, diagnostic
 * sessions and log GUID injection. Ids travel either as path or query parameters or as a JSON long
 * array in the request body, and some endpoints mix the two. The interface imposes no call order
 * between endpoints, and each HTTP method declares ServerException.
 */
package com.appdynamics.ui.api.apm.bt;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.DashboardGraphData;
import com.fenvetra.ee.controller.api.dto.pages.bts.AllBusinessTransactionsFields;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceRequestStats;
import com.fenvetra.ee.controller.api.dto.ui.BTListConfigPreference;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * Any primitive query parameter left out of a request arrives as 0 or false, because none declares
 * a default.
 */
@Path("bt")
@UiCodeGen
public interface BusinessTransactionUiService {

	/**
	 * If baselineId is omitted, it becomes 0.
	 */
	@GET @Path("businessTransactionCallGraphStats/{transactionId}")
	@Produces(MediaType.APPLICATION_JSON)
    public BTTreeViewData getBusinessTransactionCallGraphStats(
        @PathParam("transactionId") long transactionId,
        @QueryParam("time-range") String timeRange,
        @QueryParam("baselineId") long baselineId
    ) throws ServerException;

    /**
     * As with every String query parameter here, a missing time-range arrives as null. A missing
     * max-data-points arrives as 0.
     */
    @GET @Path("dashboardGraphData/{transactionId}")
    @Produces(MediaType.APPLICATION_JSON)
    public DashboardGraphData getBusinessTransactionDashboardGraphData(
        @PathParam("transactionId") long transactionId,
        @QueryParam("time-range") String timeRange,
        @QueryParam("max-data-points") int maxDataPoints
    ) throws ServerException;

    /**
     * The body is a JSON array of BT ids. There is one graph-data entry per id.
     */
    @POST @Path("dashBoardGraphDataForBTs")
    @Consumes(MediaType.APPLICATION_JSON)
    public DashboardGraphData[] getDashboardGraphDataForBTs(
        long[] btIds,
        @QueryParam("time-range") String timeRange,
        @QueryParam("max-data-points") int maxDataPoints
    ) throws ServerException;

    /**
     * The application id comes from the path and the time range from the query, so a bare GET on
     * listViewData/42 passes applicationId 42 and a null timeRange.
     */
    @GET @Path("listViewData/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public BTListViewData getBTListViewData(
        @PathParam("applicationId") long applicationId,
        @QueryParam("time-range") String timeRange
    ) throws ServerException;

    /**
     * Unlike listViewData, all input comes from one JSON body of type PaginatedRequest. Its shape
     * is set by that class's fields, typed by a List of Long and AllBusinessTransactionsFields.
     * Both endpoints return BTListViewData.
     */
    @POST @Path("listViewDataByColumns")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public BTListViewData getBTListViewDataByColumns(
        PaginatedRequest<List<Long>, AllBusinessTransactionsFields> request
    ) throws ServerException;

    /**
     * The BT ids come in the body, while the application and group name come as query parameters.
     */
    @POST @Path("createBusinessTransactionGroup")
    public void createBusinessTransactionGroup(
        long[] btIds,
        @QueryParam("applicationId") long applicationId,
        @QueryParam("groupName") String groupName
    ) throws ServerException;

    /**
     * The body is only the group id, not an object.
     */
    @POST @Path("deleteBusinessTransactionGroup")
    public void deleteBusinessTransactionGroup(
        long groupId
    ) throws ServerException;

    /**
     * Only the application id from the path selects the result, so there is no time-range input
     * here.
     */
    @GET @Path("getExcludedBusinessTransactions/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public ABusinessTransactionObject[] getExcludedBusinessTransactions(
        @PathParam("applicationId") long applicationId
    ) throws ServerException;

    /**
     * The request takes only the JSON body, so an empty array [] is a valid request with no ids.
     */
    @POST @Path("unexcludeBTs")
    @Consumes(MediaType.APPLICATION_JSON)
    public void unexcludeBTs(
        long[] ids
    ) throws ServerException;

    /**
     * The background flag applies to every id in the body.
     */
    @POST @Path("markBusinessTransactionsAsBackground")
    @Consumes(MediaType.APPLICATION_JSON)
    public void markBusinessTransactionsAsBackground(
    	long[] ids, @QueryParam("background") boolean background
    ) throws ServerException;

    @POST @Path("getBTObjects")
    @Produces(MediaType.APPLICATION_JSON)
    public ABusinessTransactionObject[] getBTObjects(
        long[] ids
    ) throws ServerException;

    /**
     * If omitted, duration and rate both arrive as 0, and the ids come from the JSON body.
     */
    @POST @Path("startDiagnosticSession")
    @Consumes(MediaType.APPLICATION_JSON)
    public void startDiagnosticSessionOnBTs(
        long[] ids,
        @QueryParam("duration") int duration,
        @QueryParam("rate") int rate
    ) throws ServerException;

    /**
     * The new name is the JSON body. The BT is chosen by the id query parameter.
     */
    @POST @Path("renameBT")
    @Consumes(MediaType.APPLICATION_JSON)
    public void renameBT(
    	final String newName,
    	@QueryParam("id") final long id
    ) throws ServerException;

    /**
     * The body is a plain JSON array of ids such as [3, 7], with no wrapping object and no query
     * parameters.
     */
    @POST @Path("excludeBTs")
    @Consumes(MediaType.APPLICATION_JSON)
    public void excludeBTs(
    	long[] ids
    ) throws ServerException;

    /**
     * This uses the same bare long array body as excludeBTs. Only the parameter name differs.
     */
    @POST @Path("deleteBTs")
    @Consumes(MediaType.APPLICATION_JSON)
    public void deleteBTs(
    	long[] btIds
    ) throws ServerException;

    /**
     * The ids arrive as a JSON array body, the same shape as deleteBTs.
     */
    @POST @Path("markAsPermanent")
    @Consumes(MediaType.APPLICATION_JSON)
    public void markAsPermanent(
    	long[] btIds
    ) throws ServerException;

    /**
     * The target group is a query parameter and the members are the body. A request that leaves
     * out groupId passes 0.
     */
    @POST @Path("addMembersToGroup")
    @Consumes(MediaType.APPLICATION_JSON)
    public void addMembersToGroup(
        long[] btIds,
        @QueryParam("groupId") long groupId
    ) throws ServerException;

    /**
     * Parameter sources match addMembersToGroup: a body array of BT ids plus a groupId query
     * parameter that defaults to 0.
     */
    @POST @Path("removeMembersFromGroup")
    @Consumes(MediaType.APPLICATION_JSON)
    public void removeMembersFromGroup(
        long[] btIds,
        @QueryParam("groupId") long groupId
    ) throws ServerException;

    /**
     * This takes the same inputs as listViewData but returns an array of BTListEntry instead of a
     * single BTListViewData.
     */
    @GET @Path("list/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public BTListEntry[] getBTListData(
        @PathParam("applicationId") long applicationId,
        @QueryParam("time-range") String timeRange
    ) throws ServerException;

    /**
     * This takes the same PaginatedRequest body as listViewDataByColumns but returns BTListEntry
     * rows.
     */
    @POST @Path("listByColumns")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public BTListEntry[] getBTListDataByColumns(
        PaginatedRequest<List<Long>, AllBusinessTransactionsFields> request
    ) throws ServerException;

    /**
     * Only the path application id is read, and no time-range parameter is taken.
     */
    @GET @Path("allBusinessTransactions/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public BusinessTransaction[] getBusinessTransactions(
        @PathParam("applicationId") long applicationId
    ) throws ServerException;

    /**
     * The path id is a boxed Long, so it can be missing without defaulting to 0.
     */
    @GET @Path("bto/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public ABusinessTransactionObject[] getBusinessTransactionObjects(
        @PathParam("id") Long appId
    ) throws ServerException;

    /**
     * Both ids are path segments in a fixed order, application then BT, for example
     * isBTEnabledForGuidInjection/5/12. The boxed Boolean result is written as JSON.
     */
    @GET @Path("isBTEnabledForGuidInjection/{applicationId}/{btId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Boolean isBTEnabledForGuidInjection(
        @PathParam("applicationId") long appId,
        @PathParam("btId") long btId
    ) throws ServerException;

    @POST @Path("getBusinessTransactions")
    @Produces(MediaType.APPLICATION_JSON)
    public ABusinessTransactionObject[] getBusinessTransactionsByIds(
        long[] ids, @QueryParam("applicationId") long applicationId
    ) throws ServerException;

    /**
     * The single path segment is parsed as a long. A non-numeric segment cannot be converted, so
     * the method is not reached.
     */
    @GET @Path("businessTransaction/{businessTransactionId}")
    @Produces(MediaType.APPLICATION_JSON)
    public BTDashboardViewData getBTDashboardViewData(
        @PathParam("businessTransactionId") long businessTransactionId
    ) throws ServerException;

    /**
     * componentId is a query parameter here, not a path segment. Leaving it out passes 0.
     */
    @GET @Path("componentStats")
    @Produces(MediaType.APPLICATION_JSON)
    public BTSegmentExitStat[] getBTComponentStats(
        @QueryParam("componentId") long componentId,
        @QueryParam("time-range") String timeRange
    ) throws ServerException;

    /**
     * targetType stays a plain String, unlike the EntityType conversion in
     * performanceRequestStats. Any text reaches the method unchecked by JAX-RS.
     */
    @GET @Path("linkStats")
    @Produces(MediaType.APPLICATION_JSON)
    public BTSegmentExitStat[] getBTSegmentLinkStats(
        @QueryParam("componentId") long componentId,
        @QueryParam("targetType") String targetType,
        @QueryParam("targetId") long targetId,
        @QueryParam("time-range") String timeRange
    ) throws ServerException;

    /**
     * Each end of the link is given as a type string plus a numeric id. A missing id arrives as 0
     * and a missing type as null.
     */
    @GET @Path("crossAppLinkStats")
    @Produces(MediaType.APPLICATION_JSON)
    public BTSegmentExitStat[] getCrossAppBTLinkStats(
        @QueryParam("sourceType") String sourceType,
        @QueryParam("sourceId") long sourceId,
        @QueryParam("targetType") String targetType,
        @QueryParam("targetId") long targetId,
        @QueryParam("time-range") String timeRange
    ) throws ServerException;

    /**
     * The parameters match crossAppLinkStats exactly, and only the path segment tells the two
     * calls apart.
     */
    @GET @Path("fedLinkStats")
    @Produces(MediaType.APPLICATION_JSON)
    public BTSegmentExitStat[] getFederationBTLinkStats(
        @QueryParam("sourceType") String sourceType,
        @QueryParam("sourceId") long sourceId,
        @QueryParam("targetType") String targetType,
        @QueryParam("targetId") long targetId,
        @QueryParam("time-range") String timeRange
    ) throws ServerException;

    /**
     * The call is keyed by fedAppId and compId from the query, plus the usual time-range.
     */
    @GET @Path("fedComponentLinkStats")
    @Produces(MediaType.APPLICATION_JSON)
    public FederatedComponentCallStats[] getFederationComponentLinkStats(
        @QueryParam("fedAppId") long fedAppId,
        @QueryParam("compId") long compId,
        @QueryParam("time-range") String timeRange
    ) throws ServerException;

    /**
     * EntityType is converted from its query string by JAX-RS. A value it cannot convert fails
     * before this method runs.
     */
    @GET @Path("performanceRequestStats")
    @Produces(MediaType.APPLICATION_JSON)
    public PerformanceRequestStats getPerformanceRequestStats(
        @QueryParam("applicationId") long applicationId,
        @QueryParam("entityType") EntityType entityType,
        @QueryParam("entityId") long entityId,
        @QueryParam("time-range") String timeRange
    ) throws ServerException;

    /**
     * Both the component and the BT are query parameters, and either one defaults to 0 if absent.
     */
    @GET @Path("btNodeStats")
    @Produces(MediaType.APPLICATION_JSON)
    public BTNodeStats[] getBTNodeStats(
        @QueryParam("componentId") long componentId,
        @QueryParam("btId") long btId,
        @QueryParam("time-range") String timeRange
    ) throws ServerException;

    @POST @Path("getBTsWithAutoDiscoveredFlag")
    @Consumes(MediaType.APPLICATION_JSON)
    public BTListEntry[] getBTsWithAutoDiscoveredFlag(
    	long[] ids
    ) throws ServerException;

    /**
     * This GET reads only the path application id.
     */
    @GET @Path("getBTsWithLogGuidInjectionEnabled/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public ABusinessTransactionObject[] getBTsWithLogGuidInjectionEnabled(
    	@PathParam("applicationId") long applicationId
    ) throws ServerException;

    /**
     * As a request entity, the varargs parameter is read as a long array from the body.
     */
    @POST @Path("enableLogGuidInjectionForBTs")
    @Consumes(MediaType.APPLICATION_JSON)
    public void enableLogGuidInjectionForBTs(
    	long... ids
    ) throws ServerException;

    /**
     * Body handling matches enableLogGuidInjectionForBTs, with the varargs read as one long array
     * from the body.
     */
    @POST @Path("disableLogGuidInjectionForBTs")
    @Consumes(MediaType.APPLICATION_JSON)
    public void disableLogGuidInjectionForBTs(
    	long... ids
    ) throws ServerException;

    /**
     * Nothing is read from the URL or the body, so the result does not depend on any request
     * parameter.
     */
    @GET @Path("getBTListConfigPreference")
    @Produces(MediaType.APPLICATION_JSON)
    public BTListConfigPreference getBTListConfigPreference() throws ServerException;

    /**
     * The same BTListConfigPreference type is both the JSON body and the JSON response, so a
     * client can send an object and read the stored form back.
     */
    @POST @Path("updateBTListConfigPreference")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public BTListConfigPreference updateBTListConfigPreference(BTListConfigPreference newPreference) throws ServerException;
    
    /**
     * This endpoint reads "timeRange", not "time-range" like the others, so callers must use this
     * spelling.
     */
    @GET @Path("getBTNodeStatsPerformance/{btId}")
    @Produces(MediaType.APPLICATION_JSON)
    public BTNodePerformanceStats[] getBTNodeStatsPerformance(
        @PathParam("btId") long btId,
        @QueryParam("timeRange") String timeRange
    ) throws ServerException;

    /**
     * These last two methods have no HTTP annotations, so JAX-RS does not expose them as resource
     * methods.
     */
    public Boolean isOverflowBT(BusinessTransaction bto);

    /**
     * The entry name is passed as its own argument instead of being read from the
     * BusinessTransaction.
     */
    public String getOverflowBTName(BusinessTransaction bto, String overFlowBTentryName);

}
