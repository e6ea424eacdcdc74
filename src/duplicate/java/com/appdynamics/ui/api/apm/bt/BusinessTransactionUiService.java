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
 * A web service interface which provides all the functionality for a user to interact with the
 * list of business transactions in his application. It also provides elements for certain 
 * operations related to the business transactions.
 *
 */
@Path("bt")
@UiCodeGen
public interface BusinessTransactionUiService
{
	 /**
     * Returns a summary of performance data aggregated over a given range of time
     * for the business transaction with the given ID. The baseline with the id given in <code>baselineId</code> 
     * is used for comparison. If a baseline need not be used for comparison a negative
     * value should be passed as the value for <code>baselineId</code>.
     *
     * @param id
     * @param timeRange
     * @param baselineId  A baseline to used for comparison
     * @return
     */
    @GET
    @Path("businessTransactionCallGraphStats/{transactionId}")
    @Produces(MediaType.APPLICATION_JSON)
    public BTTreeViewData getBusinessTransactionCallGraphStats(@PathParam("transactionId") long id,
                                             @QueryParam("time-range") String timeRange,  @QueryParam("baselineId") long baselineId) throws ServerException;
    
	 /**
     * Returns a summary of performance data aggregated over a given range of time
     * for the business transaction with the given ID.
     *
     * @param id
     * @param timeRange
     * @param maxDataPoints  the user-suggested optimal number of data points.
     *
     * @return
     */
	
    @GET
    @Path("dashboardGraphData/{transactionId}")
	@Produces(MediaType.APPLICATION_JSON)
	public DashboardGraphData getBusinessTransactionDashboardGraphData(@PathParam("transactionId") long id,
                                                                       @QueryParam("time-range") String timeRange,
                                                                       @QueryParam("max-data-points") int maxDataPoints) throws ServerException;
    
	 /**
     * Returns summaries of performance data aggregated over a given range of time
     * for the business transactions with the given IDs.
     *
     * @param transactionIds
     * @param timeRange
     * @param maxDataPoints  the user-suggested optimal number of data points.
     *
     * @return
     */
	
    @POST
    @Path("dashBoardGraphDataForBTs")
    @Consumes(MediaType.APPLICATION_JSON)	
	public DashboardGraphData[] getDashboardGraphDataForBTs(long[] transactionIds,
            @QueryParam("time-range") String timeRange,
            @QueryParam("max-data-points") int maxDataPoints) throws ServerException;

    
    /**
     * Retrieve list view data for BTs for the given time range
     *
     * @param id
     * @param timeRange
     * @return
     */
    @GET
    @Path("listViewData/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public BTListViewData getBTListViewData(@PathParam("applicationId") long id,
                                            @QueryParam("time-range") String timeRange) throws ServerException;;
    
    /**
     * Extended method for getting the BT list view data
     * @param paginatedRequest - contains the Time Range, and its key
     * @return contains data for entire page
     * @throws ServerException
     */
    @POST
    @Path("listViewDataByColumns")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public BTListViewData getBTListViewDataByColumns(PaginatedRequest<List<Long>, AllBusinessTransactionsFields> paginatedRequest) throws ServerException;;
   
    /**
     * Create a new group consisting of the BTs given as id
     *
     * @param businessTransactionIds
     * @param applicationId
     * @param groupName
     *
     */
    @POST
    @Path("createBusinessTransactionGroup")
    public void createBusinessTransactionGroup(long[] businessTransactionIds,
                                               @QueryParam("applicationId") long applicationId,
                                               @QueryParam("groupName") String groupName) throws ServerException;;
    
    /**
     * Delete the Group given as id. (applicable only for a Group)
     *
     * @param groupId
     */
    @POST
    @Path("deleteBusinessTransactionGroup")
    public void deleteBusinessTransactionGroup(long groupId) throws ServerException;;
    
    /** Get excluded BTs (i.e previously discovered BTs which are no longer being evaluated)
     * @param applicationId
     */
    @GET
    @Path("getExcludedBusinessTransactions/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public ABusinessTransactionObject[] getExcludedBusinessTransactions(@PathParam("applicationId") long applicationId) throws ServerException;;
    
    
    /** Un-exclude BTs (re-include them)
     * @param businessTransactionIds
     */
    @POST
    @Path("unexcludeBTs")
    @Consumes(MediaType.APPLICATION_JSON)
    public void unexcludeBTs(long[] businessTransactionIds)throws ServerException;;
    
  
    /** Marks a BT as background
     * @param businessTransactionIds
     * @param background
     */
    @POST
    @Path("markBusinessTransactionsAsBackground")
    @Consumes(MediaType.APPLICATION_JSON)
    public void markBusinessTransactionsAsBackground(long[] businessTransactionIds, @QueryParam("background") boolean background) throws ServerException;;

    
    /** Get Business Transaction Objects for given BT ids
     * @param businessTransactionIds
     */
    @POST
    @Path("getBTObjects")
    @Produces(MediaType.APPLICATION_JSON)
    public ABusinessTransactionObject[] getBTObjects(long[] businessTransactionIds)throws ServerException;;

    /**
     * Starts a diagnostic session for the BTs provided
     * @param businessTransactionIds
     * @param duration
     */
    @POST
    @Path("startDiagnosticSession")
    @Consumes(MediaType.APPLICATION_JSON)
    public void startDiagnosticSessionOnBTs(long[] businessTransactionIds, @QueryParam("duration") int duration, @QueryParam("rate") int rate) throws ServerException;;

    /** Rename the given BT to the new name given as name.
     * @param name
     * @param id
     */
    @POST
    @Path("renameBT")
    @Consumes(MediaType.APPLICATION_JSON)
    public void renameBT(String name, @QueryParam("id") long id) throws ServerException;;

    /** Exclude a BT (do not evaluate it)
     * @param businessTransactionIds
     */
    @POST
    @Path("excludeBTs")
    @Consumes(MediaType.APPLICATION_JSON)
    public void excludeBTs(long[] businessTransactionIds) throws ServerException;;

    /** Delete a BT
     * @param businessTransactionIds
     */
    @POST
    @Path("deleteBTs")
    @Consumes(MediaType.APPLICATION_JSON)
    public void deleteBTs(long[] businessTransactionIds) throws ServerException;;

    /** Mark a BT as permanent
     * @param businessTransactionIds
     */
    @POST
    @Path("markAsPermanent")
    @Consumes(MediaType.APPLICATION_JSON)
    public void markAsPermanent(long[] businessTransactionIds) throws ServerException;;


    /**Add BTs to a given group
     * @param businessTransactionIds
     * @param groupId
     */
    @POST
    @Path("addMembersToGroup")
    @Consumes(MediaType.APPLICATION_JSON)
    public void addMembersToGroup(long[] businessTransactionIds, @QueryParam("groupId")long groupId) throws ServerException;;

    
    /**Remove BTs (given in argument) from a group (given in argument)
     * @param businessTransactionIds
     * @param groupId
     */
    @POST
    @Path("removeMembersFromGroup")
    @Consumes(MediaType.APPLICATION_JSON)
    public void removeMembersFromGroup(long[] businessTransactionIds, @QueryParam("groupId")long groupId) throws ServerException;;
    
    /** Get BT List data for an application
     * @param applicationId
     * @param timeRange
     */
	@GET
    @Path("list/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public BTListEntry[] getBTListData(@PathParam("applicationId") long applicationId,
                                       @QueryParam("time-range") String timeRange) throws ServerException;;
	
    /** Get BT List data for an application
     * @param paginatedRequest - contains the Application Ids, BT Ids, Time Range, and the sort details
     */
	@POST
    @Path("listByColumns")
    @Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
    public BTListEntry[] getBTListDataByColumns(PaginatedRequest<List<Long>, AllBusinessTransactionsFields>  paginatedRequest) throws ServerException;;
	
    /**
     * Returns an array of business transactions in all the application for an application. 
     * @param applicationId
     * @return
     */
    @GET
    @Path("allBusinessTransactions/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public BusinessTransaction[] getBusinessTransactions(@PathParam("applicationId") long applicationId) throws ServerException;;
    
    /** Get Business Transaction Objects for given BT ids string
     * @param id
     */
    @GET
    @Path("bto/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    public ABusinessTransactionObject[] getBusinessTransactionObjects(@PathParam("id") Long id) throws ServerException; 

    /**
     * Returns true if GUID injection is enabled for the BT
     * @param applicationId
     * @param id
     * @return
     */
    @GET
    @Path("isBTEnabledForGuidInjection/{applicationId}/{btId}")
    @Produces(MediaType.APPLICATION_JSON)
    public Boolean isBTEnabledForGuidInjection(@PathParam("applicationId") long applicationId, @PathParam("btId") long id) throws ServerException;

    /**
     * Returns the list of Business Transactions for given BT identifiers and application id.
     * @param businessTransactionKeys
     */
    @POST
    @Path("getBusinessTransactions")
    @Produces(MediaType.APPLICATION_JSON)
    public ABusinessTransactionObject[] getBusinessTransactionsByIds(long[] businessTransactionKeys, @QueryParam("applicationId") long applicationId) throws ServerException;
    
    /**
     * Get an object containing the data for the BT dashboard screen
     * @param businessTransactionId
     * @return
     */
    @GET
    @Path("businessTransaction/{businessTransactionId}")
    @Produces(MediaType.APPLICATION_JSON)
    public BTDashboardViewData getBTDashboardViewData(@PathParam("businessTransactionId") long businessTransactionId) throws ServerException;

    /**
     * Returns the BT segment exit stats for the given component
     * @param componentId
     * @param timeRange
     * @return
     */
    @GET
    @Path("componentStats")
    @Produces(MediaType.APPLICATION_JSON)
    public BTSegmentExitStat[] getBTComponentStats(@QueryParam("componentId") long componentId, @QueryParam("time-range") String timeRange) throws ServerException;

    /**
     * Returns an array of BTSegmentExitStat instances representing the stats for a link between a given component
     * and a connected component. The linked component is identified by the <code>targetType</code> and
     * <code>targetId</code> fields
     * @param componentId
     * @param targetType
     * @param targetId
     * @param timeRange
     * @return
     */
    @GET
    @Path("linkStats")
    @Produces(MediaType.APPLICATION_JSON)
    public BTSegmentExitStat[] getBTSegmentLinkStats(@QueryParam("componentId") long componentId, @QueryParam("targetType") String targetType, @QueryParam("targetId") long targetId, @QueryParam("time-range") String timeRange) throws ServerException;

    /**
     * Returns an array of BTSegmentExitStat instances representing the stats for a summary-stats link between a given source app server
     * and a target app server
     * @param sourceType
     * @param sourceId
     * @param targetType
     * @param targetId
     * @param timeRange
     * @return
     */
    @GET
    @Path("fedLinkStats")
    @Produces(MediaType.APPLICATION_JSON)
    public BTSegmentExitStat[] getFederationBTLinkStats(@QueryParam("sourceType") String sourceType, @QueryParam("sourceId") long sourceId, @QueryParam("targetType") String targetType, @QueryParam("targetId") long targetId, @QueryParam("time-range") String timeRange) throws ServerException;

    /**
     * Returns an array of FederatedComponentCallStats instances representing the stats for summary-stats link, identified by the source component,
     * between a source app server and a target app server
     * @param sourceAgentId
     * @param linkId
     * @param timeRange
     * @return
     */   
    @GET
    @Path("fedComponentLinkStats")
    @Produces(MediaType.APPLICATION_JSON)
    public FederatedComponentCallStats[] getFederationComponentLinkStats(@QueryParam("fedAppId") long sourceAgentId, @QueryParam("compId") long linkId, @QueryParam("time-range") String timeRange) throws ServerException;

    /** Get Performance request statistics for either an application or a tier
     * @param applicationId
     * @param entityType
     * @param entityId
     * @param timeRangeString
     * @return
     */
    @GET
    @Path("performanceRequestStats")
    @Produces(MediaType.APPLICATION_JSON)
    public PerformanceRequestStats getPerformanceRequestStats(@QueryParam("applicationId") long applicationId, @QueryParam("entityType") EntityType entityType, @QueryParam("entityId") long entityId, @QueryParam("time-range") String timeRangeString) throws ServerException;
    /** Get statistics for a BT for every node in a tier
     * @param tierId
     * @param bussinessTransactionEntityId
     * @param timeWindowName
     * @return
     */
    @GET
    @Path("btNodeStats")
    @Produces(MediaType.APPLICATION_JSON)
    public BTNodeStats[] getBTNodeStats(@QueryParam("componentId") long tierId, @QueryParam("btId") long bussinessTransactionEntityId, @QueryParam("time-range") String timeWindowName) throws ServerException;

    /**
     * Given the list of BT Ids, this method returns a list of BT list entries that consists the auto discovered flag.
     * @param btIds
     * @return
     * @throws ServerException
     */
	@POST
    @Path("getBTsWithAutoDiscoveredFlag")
    @Consumes(MediaType.APPLICATION_JSON)
    public BTListEntry[] getBTsWithAutoDiscoveredFlag(long[] btIds) throws ServerException;
	
	 /** Get Business Transaction Objects for given application id with log guid injection enabled
     * @param applicationId
     */
    @GET
    @Path("getBTsWithLogGuidInjectionEnabled/{applicationId}")
    @Produces(MediaType.APPLICATION_JSON)
    public ABusinessTransactionObject[] getBTsWithLogGuidInjectionEnabled(@PathParam("applicationId") long applicationId) throws ServerException; 

	
	/**
	 * Enable Log GUID injection for BT(s)
	 * @param businessTransactionIds
	 * @throws ServerException
	 */
	@POST
    @Path("enableLogGuidInjectionForBTs")
    @Consumes(MediaType.APPLICATION_JSON)
	public void enableLogGuidInjectionForBTs(long... businessTransactionIds) throws ServerException;
	
	/**
	 * 
	 * Disable Log GUID injection for BT(s)
	 * @param businessTransactionIds
	 * @throws ServerException
	 */
	@POST
    @Path("disableLogGuidInjectionForBTs")
    @Consumes(MediaType.APPLICATION_JSON)
	public void disableLogGuidInjectionForBTs(long... businessTransactionIds) throws ServerException;

	/**
	 * This method returns the BT List Config preference object
	 * @return
	 * @throws ServerException
	 */
	@GET
	@Path("getBTListConfigPreference")
	@Produces(MediaType.APPLICATION_JSON)
	public BTListConfigPreference getBTListConfigPreference() throws ServerException;
	
	/**
	 * This method updates the BT List Config preference object
	 * @param btListConfigPreference
	 * @return BTListConfigPreference - Updated preference object
	 * @throws ServerException
	 */
	@POST
	@Path("updateBTListConfigPreference")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public BTListConfigPreference updateBTListConfigPreference(BTListConfigPreference btListConfigPreference) throws ServerException;

    
    /** Get BT Node Stats Performance data for a BT Id
     * @param btId
     * @param timeRangeString
     */
    @GET
    @Path("getBTNodeStatsPerformance/{btId}")
    @Produces(MediaType.APPLICATION_JSON)
    BTNodePerformanceStats[] getBTNodeStatsPerformance(@PathParam("btId") long btId, @QueryParam("timeRange") String timeRangeString) throws ServerException;
     
    
    /**
     * Returns whether a business transaction is 'overflow' -- represents a consolidated
     * bucket rather than a real transaction.
     * @return
     */
    Boolean isOverflowBT(BusinessTransaction businessTransaction);
    
    /**
     * Returns the display name of a business transaction that could be an 'overflow' BT
     * @param defaultName The default(actual) name of the BT
     * @return The display name
     */
   String getOverflowBTName(BusinessTransaction businessTransaction, String defaultName);
	
	
	
}
