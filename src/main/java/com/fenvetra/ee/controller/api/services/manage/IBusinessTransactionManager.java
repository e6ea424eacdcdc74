package com.fenvetra.ee.controller.api.services.manage;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EumAutoEnablePossibleType;
import com.fenvetra.ee.controller.api.dto.ApplicationCompnentNodePerformanceRequestStats;
import com.fenvetra.ee.controller.api.dto.BTResponseTimeViolationEventDetails;
import com.fenvetra.ee.controller.api.dto.BTThresholds;
import com.fenvetra.ee.controller.api.dto.CallGraphConfiguration;
import com.fenvetra.ee.controller.api.dto.DashboardGraphData;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.ErrorConfiguration;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.filter.ApplicationPerformanceSummaryView;
import com.fenvetra.ee.controller.api.dto.pages.bts.AllBusinessTransactionsFields;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.AccountPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentNodePerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTRequestThresholds;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTSegmentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionGroup;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedComponentCallPerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceRequestStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SnapshotCollectionPolicy;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import javax.ejb.Local;

/**
 * Business Transaction manager Service.
 *
 */
@Local
public interface IBusinessTransactionManager
{

    /**
     * A String field in an interface is implicitly public static final. With a literal value it is
     * a compile-time constant that the compiler copies into each class that reads it. Changing the
     * text needs every such class rebuilt, or they keep the old value. The value is the same text
     * as the field name.
     */
    public static final String DEFAULT_BT_CONFIG = "DEFAULT_BT_CONFIG";
    /*
     * BusinessTransactionObject manipulations
     */

    public void setBusinessTransactionObjectName(long id, String name)
            throws ServerException;

    /**
     * This is the single-id counterpart of getBusinessTransactionObjectSummaries and
     * getBusinessTransactionObjects. It returns the ABusinessTransactionObject type, not
     * BusinessTransaction, so callers that need BusinessTransaction members must check the runtime
     * type first.
     */
    public ABusinessTransactionObject getBusinessTransactionObject(long id)
            throws ServerException;

    /**
     * @param applicationId
     *            The application id for which the Business Transactions are
     *            detected
     * @return The available BusinessTransactions in the application
     * @throws ServerException
     */
    public ABusinessTransactionObject[] getBusinessTransactionObjects(
            long applicationId) throws ServerException;

    /**
     * @param ids
     *            The ids of the objects we want to get summaries for
     * @return The summaries of the requested BusinessTransactions
     * @throws ServerException
     */
    public ABusinessTransactionObject[] getBusinessTransactionObjectSummaries(
            long... ids) throws ServerException;


    /**
     * The result is an array, so a single name within one application is not assumed to identify
     * at most one BusinessTransaction. Callers should handle zero or several entries. This lookup
     * returns BusinessTransaction, while the id-based lookups return ABusinessTransactionObject.
     */
    @AS3CodeGen(exclude = true)
    public BusinessTransaction[] getBusinessTransactionsByName(long applicationId, String transactionName)
            throws ServerException;

    /**
     * Returns list of business transactions which are excluded based on set
     * excluded policy for each application.
     *
     * @param applicationId
     *            The application id for which excluded business transactions
     *            are computed.
     * @return The excluded Transactions.
     * @throws ServerException
     */
    @AS3CodeGen(exclude = true)
    public BusinessTransaction[] getExcludedBusinessTransactions(
            long applicationId) throws ServerException;

    //doc:intro Exclude Business Transactions
    //doc:description Exclude the given BusinessTransactions from being detected. 
    //doc:signature public void excludeBusinessTransactions(long... ids)
    //doc:param ids The ids of the BTs to exclude
    //doc:sample BusinessTransactionsSample.java exclude
    //doc:end
    @AS3CodeGen(exclude = true)
    public void excludeBusinessTransactions(long... ids) throws ServerException;

    /**
     * Removes the configuration of the specified Business Transactions
     *
     * @param ids
     */
    public void deleteBusinessTransactionObjects(long... ids)
            throws ServerException;

    /**
     * Turns off exclude flag for BTs.
     *
     * @param ids
     *            BT ids to un-exclude.
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public void unExcludeBusinessTransactions(long... ids)
            throws ServerException;

    //doc:intro Mark BusinessTransactionObjects as Background
    //doc:description This can be used to mark Business Transactions as background Transactions.
    //doc:signature public void markBusinessTransactionsAsBackground(boolean background, long... ids)
    //doc:param background The boolean indicating whether to mark as background or not.
    //doc:param ids The ids of the obects to mark
    //doc:sample BusinessTransactionsSample.java background
    //doc:end
    public void markBusinessTransactionsAsBackground(boolean background,
            long... ids) throws ServerException;

    /**
     * Unlike markBusinessTransactionsAsBackground, this takes no boolean flag. This interface
     * declares no matching call to clear the mark. A call with no ids passes an empty array.
     */
    public void markBusinessTransactionsPermanent(long... ids)
            throws ServerException;

    /**
     * Enable end user monitoring for business transactions
     *
     * @param enable
     * @param btIds
     * @throws ServerException
     */
    public void setEUMEnabledForBusinessTransactions(boolean enable,
            long... btIds) throws ServerException;

    /**
     * Set "eum auto enable possible" for business transactions
     *
     * @param btIds
     * @param typeIndex
     * @param applicationId
     * @throws ServerException
     */
    @AS3CodeGen(exclude = true)
    public void setEumAutoEnablePossible(long[] btIds, EumAutoEnablePossibleType typeIndex, long applicationId)
            throws ServerException;

    /**
     * Enable Analytics data collection for business transactions.
     *
     * @param btIds
     *            Bt Ids
     * @throws ServerException
     *             on error
     */
    public void enableAnalyticsDataCollectionForBTs(long... btIds) throws ServerException ;

    /**
     * Disable Analytics data collection for business transaction
     *
     * @param btIds
     *            Bt Ids
     * @throws ServerException
     *             on error
     */
    public void disableAnalyticsDataCollectionForBTs(long... btIds) throws ServerException ;

    /**
     * Enables log-guid injection for the requested business transactions.
     * @param btIds
     */
    public void enableLogGuidInjectionForBTs(long... btIds) throws ServerException;

    /**
     * Disables log-guid injection for the requested business transactions.
     * @param btIds
     */
    public void disableLogGuidInjectionForBTs(long... btIds) throws ServerException;

    /**
     * Gets Bts on which the injection of log-guid is enabled
     * @param applicationId
     *          Id of the App for which to get enabled Bts
     * @return  Array of ABusinessTransactionObject on which the injection is enabled
     * @throws ServerException
     */
    public ABusinessTransactionObject[] getLogGuidInjectionEnabledBtsForApp(long applicationId) throws ServerException;
    /**
     * Get business transactions with BT configuration
     *
     * @param applicationId
     *            The application id for which the Business Transactions are
     *            detected
     * @return The available BusinessTransactions in the application
     * @throws ServerException
     */
    public BusinessTransaction[] getBusinessTransactionsWithConfigForApp(
            long applicationId) throws ServerException;

    /**
     * Unlike the varargs methods in this interface, the ids come as an explicit long[] and before
     * the application id. getBusinessTransactionObjectPerformanceSummariesForBtIds takes them the
     * other way round. Callers must build the array themselves and may pass null, which varargs
     * callers only get by passing null explicitly.
     */
    public BusinessTransaction[] getBusinessTransactionsWithConfigByIds(
            long[] bTransactionIds, long applicationId)
            throws ServerException;

    /**
     * Return the stale business transactions for an account.
     */
    public BusinessTransaction[] getStaleBTsForAccount() throws ServerException;

    /**
     * Return the stale business transactions for an application.
     */
    public BusinessTransaction[] getStaleBTsForApplication(long applicationId)
            throws ServerException;

    /*
     * BusinessTransactionGroup manipulations
     */

    /**
     * @param groupDto
     * @return
     * @throws ServerException
     */
    public BusinessTransactionGroup createBusinessTransactionGroup(
            BusinessTransactionGroup groupDto) throws ServerException;

    /**
     * The id is a group id, not a business transaction id. Transactions are removed through
     * deleteBusinessTransactionObjects instead. Group members are changed only through
     * addMembersToGroup and removeMembersFromGroup.
     */
    public void deleteBusinessTransactionGroup(long id) throws ServerException;

    /**
     * Both parameters are longs, so a call with two plain numbers binds the first to groupId and
     * the second to the one member. Swapped arguments still compile and act on the wrong group.
     * Calling with no member ids passes an empty array, not null.
     */
    public void addMembersToGroup(long groupId, long... memberIds)
            throws ServerException;

    /**
     * This has the same binding rule as addMembersToGroup: the first long is always the group id
     * and every later value is a member id. A swapped call compiles without warning. With no
     * member ids, memberIds is an empty array.
     */
    public void removeMembersFromGroup(long groupId, long... memberIds)
            throws ServerException;

    /**
     * Fetches the Business Transactions event for the event id
     * @param id
     * @param eventId
     * @return
     */
    @AS3CodeGen(exclude = true)
    public BTResponseTimeViolationEventDetails getBTEventDetailsForID(long id, long eventId);


    /**
     * @param applicationId
     *            The application id for the Transactions' Performance
     * @param timeRange
     *            The time range for which the performance is requested
     * @return Performance data for Transactions in the requested application.
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public BusinessTransactionObjectPerformanceSummary[] getBusinessTransactionObjectPerformanceSummaries(
            long applicationId, TimeRangeSpecifier timeRange)
            throws ServerException;

    /**
     * This overload differs from the one above only by the extra columns list, so the two are
     * chosen by argument count. Only this three-argument form carries the AS3CodeGen exclusion.
     * Removing or changing the two-argument form therefore affects what that generator sees, while
     * this one does not.
     */
    @AS3CodeGen(exclude = true)
    public BusinessTransactionObjectPerformanceSummary[] getBusinessTransactionObjectPerformanceSummaries(
            long applicationId, TimeRangeSpecifier timeRange, List<AllBusinessTransactionsFields> columns)
            throws ServerException;


    /**
     * Gets the Transaction summaries for the given bts in the given application.
     * @param applicationId
     *            The application id for the Transactions' Performance
     * @param btIds
     *            bt id for which summary is req
     * @param timeRange
     *            The time range for which the performance is requested
     * @return Performance data for Transactions in the requested application.
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public BusinessTransactionObjectPerformanceSummary[] getBusinessTransactionObjectPerformanceSummariesForBtIds(
            long applicationId, long[] btIds, TimeRangeSpecifier timeRange)
            throws ServerException;

    /**
     * This is a separate name rather than an overload of
     * getBusinessTransactionObjectPerformanceSummariesForBtIds, so it can carry the AS3CodeGen
     * exclusion and the extra columns and mapToBTCaches parameters. The application id comes first
     * and the id array second, as in the non-excluded variant.
     */
    @AS3CodeGen(exclude = true)
    public BusinessTransactionObjectPerformanceSummary[] getBusinessTransactionObjectPerformanceSummariesForBtIdsAndColumns(
            long applicationId, long[] btIds, TimeRangeSpecifier timeRange, List<AllBusinessTransactionsFields> columns,
            boolean mapToBTCaches)
            throws ServerException;

    /**
     * @return the business transaction and node health summary of the application.
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public ApplicationPerformanceSummary getBusinessTransactionAndNodeHealthSummary(
            long applicationId, TimeRangeSpecifier timeRange)
            throws ServerException;

    /**
     * Get the summary of the performance aggregation for all the applications, for the indicated time period.
     * Note that technically the task here is to aggregate performance data, so the request can take some time, as it uses the statistics requests to get the aggregation done.
     *
     * @param timeRange The time range for which the eprformans is being requested
     * @return The list of performance summaries for the applications.
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public ApplicationPerformanceSummary[] getAllApplicationsPerformanceSummaries(
            TimeRangeSpecifier timeRange,
            ApplicationPerformanceSummaryView viewType)
            throws ServerException;


    /**
     * Get the summary of the performance aggregation for all the indicated applications, for the indicated time period.
     * Note that technically the task here is to aggregate performance data, so the request can take some time, as it uses the statistics requests to get the aggregation done.
     * @param applicationIds The list of application IDs to aggregate.
     * @param timeRange The time range for which the eprformans is being requested
     * @return The list of performance summaries for the applications.
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public ApplicationPerformanceSummary[] computeApplicationPerformanceSummariesInBatch(
            long[] applicationIds, TimeRangeSpecifier timeRange,
            ApplicationPerformanceSummaryView viewType)
            throws ServerException;

    /**
     * Get the details of the application components and their nodes, together with aggregated stats for the whole tree
     * @param path
     * @param timeRange
     * @return a tree node with the whole component/node heriarchy
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException if one of the parameters is null
     * @throws com.fenvetra.ee.controller.api.exceptions.IllegalOperationException if the path string is not in the correct format
     */
    public ApplicationComponentStats getApplicationComponentAndNodeStatsForPath(
            String path, TimeRangeSpecifier timeRange)
            throws ServerException, IllegalOperationException;

    /**
     *
     * @param btId the id of the business transaction for which we need the stats ther transaction instance entry points on each node.
     * @param timeRange the time frame in which the request occurrect
     * @return an array with each node and its request stats for the indicated transaction
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public ApplicationCompnentNodePerformanceRequestStats[] getAllNodesPerformanceRequestStatsForBusinessTransaction(
            long btId, TimeRangeSpecifier timeRange) throws ServerException;


    /**
     * @return the request stats for the business transaction object.
     * @param entityDefinition This identifies the entity we are getting the stats for
     * @param timeRange The time range for which the stats are being requested
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public PerformanceRequestStats getPerformanceRequestStatsForBusinessTransactionObject(
            long id, TimeRangeSpecifier timeRange,
            EntityDefinition entityDefinition) throws ServerException;

    /**
     * Gets Performance stats for infra node
     * @param id
     * @param timeRange
     * @param entityDefinition
     * @return
     * @throws ServerException
     */
    public PerformanceRequestStats getPerformanceRequestStatsforApplicationInfrastructure(
            long id, TimeRangeSpecifier timeRange,
            EntityDefinition entityDefinition) throws ServerException;

    /**
     * Get statistics for the Call Graph Element for a selected Business Transaction Object and (direct) other Business Transaction Objects that are related.
     * @param businessTransactionId The identity of the topmost Business Transaction Object whose stats are requested
     * @param baselineId The id of the baseline to use for comparison
     * @param returnComparisionData informs whether baseline data for comparison should also be returned
     * @param timeRange the time period for which the stats are requested.
     * @return The DTO containcing the entire call graph for the selected Business Transaction Object and its directly related ones.
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */

    public BTCallGraphStats getBusinessTransactionCallGraphStats(
            long businessTransactionId, long baselineId, boolean returnComparisionData,
            TimeRangeSpecifier timeRange) throws ServerException;

    /**
     * Gets the flowmap data for a BT.
     * @param btObjectId the business transaction object id
     * @param returnComparisionData whether baseline data for comparison should also be returned
     * @param baselineId the id of the baseline to use for comparison
     * @param timeRange
     * @return
     * @throws ServerException
     */
    public BusinessTransactionObjectPerformanceDetails getBusinessTransactionObjectFlowMapData(
            long btObjectId, boolean returnComparisionData,
            long baselineId, TimeRangeSpecifier timeRange) throws ServerException;

    /**
     * Get statistics for the Flow Map including the whole account's overview
     * @param timeRange the time period for which the stats are requested.
     * @return The DTO containcing the entire flow map for the whole account
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */

    @AS3CodeGen(exclude = true)
    public AccountPerformanceDetails getAccountFlowMapData(TimeRangeSpecifier timeRange) throws ServerException ;

    /**
     * Get statistics for the Flow Map including the whole application's overview
     * @param applicationId The identity of the application for whose flow map we are requesting the data
     * @param includeRelated Signals whether to bring in the related flow map elements (connections to other applications for example)
     * @param componentId The identity of the topmost Business Transaction Object whose stats are requested
     * @param timeRange the time period for which the stats are requested.
     * @return The DTO containcing the entire flow map for the selected Application
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */

    public ApplicationPerformanceDetails getApplicationFlowMapData(
            long applicationId, boolean includeRelated,
            long componentId, TimeRangeSpecifier timeRange) throws ServerException ;

    /**
     * @param itemId The identity of the item for which obtain the data
     * @param includeRelated Signals whether to bring in the related flow map elements (connections to other applications for example)
     * @param applicationId The application Id for which we are searching the data
     * @param timeRange The time range for which we need the values
     * @return The filled out ApplicationPerformanceDetails object if the request is successful
     * @throws ServerException
     */
    public ApplicationPerformanceDetails getApplicationComponentOrUnresolvedBackendFlowMapData(
            TransactionFlowItemIdentifier itemId,
            boolean includeRelated, long applicationId,
            TimeRangeSpecifier timeRange) throws ServerException ;

    /**
     * Get statistics for the Flow Map including the whole application's overview
     * @param nodeId The identity of the node for whose flow map we are requesting the data
     * @param includeRelated Signals whether to bring in the related flow map elements (connections to other applications for example)
     * @param timeRange the time period for which the stats are requested.
     * @param applicationId The identity of the application for which we are launching this
     * @return The DTO containcing the entire flow map for the selected Application
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */

    public ApplicationComponentNodePerformanceDetails getNodeFlowMapData(
            long nodeId, boolean includeRelated,
            long applicationId, TimeRangeSpecifier timeRange)
            throws ServerException;

    /**
     * Get statistics for the Flow Map including the whole application's overview
     * @param guid The identity of the snapshot for whose details we are searching
     * @param timeRange the time period for which the stats are requested.
     * @return The DTO containcing the entire flow map for the selected Application
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public BusinessTransactionObjectPerformanceDetails getBTSnapshotFlowMapData(String guid, TimeRangeSpecifier timeRange,
             long applicationId)
            throws ServerException ;


    /**
     * Compute the stats for a Business Transaction in an application component in an application component
     * @param itemId The identity of the application component to whom we compute it
     * @param timeRange the time period for which the stats are requested.
     * @return The array of BT entry points identities and their stats for the selected component and BT
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public BTSegmentStats[] getBTSegmentApplicationComponentStats(TransactionFlowItemIdentifier itemId, TimeRangeSpecifier timeRange) throws ServerException;

    /**
     * Compute the stats for a Business Transaction in an application component in an application component node
     * @param nodeId The identity of the application component to whom we compute it
     * @param timeRange the time period for which the stats are requested.
     * @return The array of BT entry points identities and their stats for the selected component and BT
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public BTSegmentStats[] getBTSegmentApplicationComponentNodeStats(long nodeId, TimeRangeSpecifier timeRange) throws ServerException;

    /**
     * Compute the stats for a Business Transaction in an application component in an application component node for an exit point
     * @param nodeId The incoming point on which the transactions happened
     * @param exitId The outgoing link from which to pick up the stats
     * @param timeRange the time period for which the stats are requested.
     * @return The array of BT entry points identities and their stats for the selected component and BT
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public BTSegmentStats[] getBTSegmentApplicationComponentNodeExitStats(long nodeId, TransactionFlowItemIdentifier exitId, TimeRangeSpecifier timeRange) throws ServerException;

    /**
     * Compute the stats for a Business Transaction in an application component in an application component
     * @param itemId The identity for the application component that point to the exit point
     * @param exitId The identity for the application component that the exit point represents
     * @param timeRange the time period for which the stats are requested.
     * @return The array of BT entry points identities and their stats for the selected component and BT
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public BTSegmentStats[] getBTSegmentApplicationComponentExitStats(TransactionFlowItemIdentifier itemId,TransactionFlowItemIdentifier exitId, TimeRangeSpecifier timeRange) throws ServerException;

    /**
     * Get the BT stats between an BT entry point and a node from a client anchor
     * @param clientComponentId The identity of the application used as entering point
     * @param nodeId the node to which we want to show the BTs coming from here.
     * @param timeRange the time period for which the stats are requested.
     * @return The array of BT entry points identities and their stats for the selected component and BT
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public BTSegmentStats[] getFederationBTSegmentLinkStats(TransactionFlowItemIdentifier clientComponentId, TransactionFlowItemIdentifier nodeId, TimeRangeSpecifier timeRange) throws ServerException;

    /**
     * Get the BT stats between an BT entry point and a node from a client anchor
     * @param clientId The identity of the application used as entering point
     * @param nodeId the node to which we want to show the BTs coming from here.
     * @param timeRange the time period for which the stats are requested.
     * @return The array of BT entry points identities and their stats for the selected component and BT
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public FederatedComponentCallPerformanceStats[] getFederationComponentLinkStats(TransactionFlowItemIdentifier clientId, TransactionFlowItemIdentifier nodeId, TimeRangeSpecifier timeRange) throws ServerException;

    /**
     * Get the graph data to display in the Dashboard when looking at an Application.
     * This basically limits down the the work to be executed by the client and concentrates it in the server, even though at the cost of higher responsiveness.
     * @param applicationId The identity of the application whose performance details we are going to bring
     * @param timeRange The time range to bring the graphs for
     * @param topN the number of transactions/nodes to bring
     * @return The final data suitable for displaying in the charts.
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public DashboardGraphData getApplicationDashboardGraphData(long applicationId, TimeRangeSpecifier timeRange, long topN, boolean bringNodes) throws ServerException;

    /**
     * Get the graph data to display in the Dashboard when looking at a Component.
     * This basically limits down the the work to be executed by the client and concentrates it in the server, even though at the cost of higher responsiveness.
     *
     * @param itemId the application comp for which data is being queries
     * @param timeRange The time range to bring the graphs for
     * @param topN the number of transactions/nodes to bring
     * @param bringTransactions whether to include Transaction info or not.
     * @return The final data suitable for displaying in the charts.
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public DashboardGraphData getApplicationComponentDashboardGraphData(
            TransactionFlowItemIdentifier itemId,
            TimeRangeSpecifier timeRange, long topN,
            boolean bringTransactions) throws ServerException;

    /**
     * Get the graph data to display in the Dashboard when looking at a Node.
     * This basically limits down the the work to be executed by the client and concentrates it in the server, even though at the cost of higher responsiveness.
     * @param nodeId The identity of the node whose performance details we are going to bring
     * @param timeRange The time range to bring the graphs for
     * @param topN the number of transactions to bring
     * @return The final data suitable for displaying in the charts.
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public DashboardGraphData getApplicationComponentNodeDashboardGraphData(long nodeId, TimeRangeSpecifier timeRange, long topN, boolean bringTransactions) throws ServerException;

    /**
     * Get the graph data to display in the Dashboard when looking at a Business Transaction.
     * This basically limits down the the work to be executed by the client and concentrates it in the server, even though at the cost of higher responsiveness.
     * @param btId The identity of the node whose performance details we are going to bring
     * @param timeRange The time range to bring the graphs for
     * @param topN the number of transactions to bring
     * @return The final data suitable for displaying in the charts.
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public DashboardGraphData getBusinessTransactionDashboardGraphData(
            long btId, TimeRangeSpecifier timeRange, long topN,
            boolean bringNodes) throws ServerException;

    /**
     * Bring the transaction dashboard data for an array of business transactions
     * @param btIds the ids of the transactions to bring the data for
     * @param timeRange The time range to bring the graphs for
     * @param topN the top transactions in the array to bring data for
     * @param nodes whether to add the nodes to the data or not
     * @return The array of the DashboardGraphData for the indicated transactions
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public DashboardGraphData[] getBusinessTransactionsDashboardGraphDataArray(long[] btIds, TimeRangeSpecifier timeRange, long topN, boolean nodes)
            throws ServerException;

    /**
     * Three of the parameters are longs (transactionId, baselineId, accAppComponentNodeId). As in
     * getBusinessTransactionDashboardGraphData, the BT id leads; the node id comes fourth. Mixing up
     * any two of these longs compiles and silently queries a different entity or baseline.
     */
    @AS3CodeGen(exclude = true)
    public DashboardGraphData getBusinessTransactionNodeDashboardGraphData(
            long transactionId, TimeRangeSpecifier timeRange, long baselineId,
            long accAppComponentNodeId, boolean returnBaselineData) throws ServerException;

    /*
     * Config Manipulations
     */

    /**
     * Thie method is useful to receive a confirmation from the controller that the controller accepted and so the configuration was indeeed save
     * @param applicationId The application Id for which the policy we are about to set
     * @param policy The policy for which we need ascknowledgement
     * @param inheritToApplications Signals whether we should propagate this policy to all application in the system
     * @param inheritToTransactions Signals whether we should propagate the same policy to all transactions inside the application
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public void setApplicationSnapshotCollectionPolicy(
            long applicationId, SnapshotCollectionPolicy policy,
            boolean inheritToApplications, boolean inheritToTransactions)
            throws ServerException;

    /**
     * @param id
     *            application id
     * @param minutes
     *            quiet time duration in minutes
     * @throws ServerException
     */
    public void setSnapshotQuietTimePostSLAFailure(long id,
            int minutes) throws ServerException;

    /**
     * Sets the snapshot collection policy for the given transactions
     * @param policy
     * @param btIds
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public void setSnapshotCollectionPolicyForTransactions(
            SnapshotCollectionPolicy policy, long... btIds)
            throws ServerException;

    /**
     * Schedule immediate snapshot collection for specified Business Transactions
     *
     * @param minutesFromNow The minutes after which the system should be ready to get the snapshot
     * @param snapshotsToCollect The number of snapshots which should be collected
     * @param btId the ids of the transactions to collect snapshots for
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public void collectOnDemandSnapshotsForTransactions(int minutesFromNow, int snapshotsToCollect, long... btId) throws ServerException;

    /**
     * Sets the business transaction request thresholds to an application
     * @param applicationId
     * @param requestThresholds
     * @param applyToExistingBTs
     * @param background
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public void setApplicationBTRequestThresholds(long applicationId,
            BTRequestThresholds requestThresholds,
            boolean applyToExistingBTs, boolean background)
            throws ServerException;

    /**
     * Sets the business transaction request thresholds(definitions) for the transactions
     * @param btRequestThresholds
     * @param btIds
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public void setBusinessTransactionObjectsRequestThresholds(
            BTRequestThresholds btRequestThresholds,
            long[] btIds) throws ServerException;
    /**
     * Updates the business transaction  thresholds for the transactions
     * @param btThreshold
     * @param appId
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */

    public void updateBusinessTransactionRequestThresholds(
            BTThresholds[] btThreshold,
            long appId) throws ServerException;
    
    /**
     * The leading businessTransactionId is an ordinary long followed by long varargs, so
     * setBusinessTransactionDataGathererConfigs(a, b) takes a as the BT and b as the only data
     * gatherer config id. Reversing them still compiles. With no config ids, dataGathererConfigId is
     * an empty array rather than null.
     */
    public void setBusinessTransactionDataGathererConfigs(long businessTransactionId,
            long... dataGathererConfigId) throws ServerException;

    /**
     * Set the error configuration rule for an application. This is its specific configuration
     *
     * @param applicationId ID of the appplication whose configuration is to be set
     * @param applicationErrorConfiguration The error configuration specific for the application.
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public void setErrorConfiguration(long applicationId,
            ErrorConfiguration applicationErrorConfiguration)
            throws ServerException;

    /**
     * Set the business transactions call graph configuration for an application.
     *
     * @param applicationId ID of the appplication whose configuration is to be set
     * @param applicationCallGraphConfig The call graph configuration specific for the application.
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     */
    public void setCallGraphConfiguration(long applicationId,
            CallGraphConfiguration applicationCallGraphConfig,
            AgentType agentType)
            throws ServerException;

}
