package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.apm.bt.api.BtCacheService;
import com.appdynamics.apm.bt.api.BtConfigurationService;
import com.appdynamics.apm.bt.api.BtDashboardGraphService;
import com.appdynamics.apm.bt.api.BtPerformanceService;
import com.appdynamics.apm.bt.api.BtSegmentService;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.apm.bt.api.BtSnapshotService;
import com.appdynamics.apm.flowmap.api.AccountFlowMapService;
import com.appdynamics.apm.flowmap.api.ApplicationFlowMapService;
import com.appdynamics.apm.flowmap.api.SnapshotFlowMapService;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.apm.IApplicationPerformanceService;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EumAutoEnablePossibleType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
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
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.manage.IApplicationCacheRefresher;
import com.fenvetra.ee.controller.api.services.manage.IBusinessTransactionManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.IConfigObjectListener;
import com.fenvetra.ee.controller.beans.manage.flowmap.BTFlowMapService;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;

import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless local session bean acting as a thin facade: each business method hands its arguments
 * to one injected service or to the application manager and adds only a transaction attribute.
 * Reads mostly use SUPPORTS, which joins a caller's transaction if there is one and runs without
 * one otherwise. Writes use REQUIRED, which joins the caller's transaction or starts a new one, so
 * they always run inside a transaction.
 */
@Stateless
@Local(IBusinessTransactionManager.class)
@Interceptors({ GuiceInterceptor.class })
public class BusinessTransactionManagerBean
        extends AControllerSessionBean
        implements IBusinessTransactionManager, IApplicationCacheRefresher, IConfigObjectListener {
    private static final Logger log = LoggerFactory.getLogger(BusinessTransactionManagerBean.class);

    // Supplied by the EJB container, whereas the @Inject fields below use Guice's annotation and
    // are filled through the GuiceInterceptor declared on the class.
    @EJB
    private IApplicationManagerInternal applicationManager;

    @Inject
    private BTFlowMapService btFlowMapService;

    @Inject
    private SnapshotFlowMapService snapshotFlowMapService;

    @Inject
    private ApplicationFlowMapService applicationFlowMapService;

    @Inject
    private AccountFlowMapService accountFlowMapService;

    @Inject
    private IApplicationPerformanceService applicationPerformanceService;

    @Inject
    private BtSegmentService btSegmentService;

    @Inject
    private BtDashboardGraphService btDashboardGraphService;

    @Inject
    private BtService btService;

    @Inject
    private BtSnapshotService btSnapshotService;

    @Inject
    private BtCacheService btCacheService;

    @Inject
    private BtConfigurationService btConfigurationService;

    @Inject
    private BtPerformanceService btPerformanceService;

    // Builds a metric-browser path prefix for a backend from the backends category, the
    // identifier's string form and a trailing "|", so a metric name can be appended directly.
    // Entity kinds that getFlowItemIdentifier does not handle surface here as
    // IllegalArgumentException.
    public static String getBackendMetricsPrefix(AEntity backendEntity) {
        // Checked here rather than left to getFlowItemIdentifier, which returns null for a null
        // entity; the string concatenation below would then quietly produce a prefix containing
        // "null" instead of failing.
        if (backendEntity == null) {
            throw new NullPointerException("Entity for backend metrics is null");
        }
        TransactionFlowItemIdentifier identifier = getFlowItemIdentifier(backendEntity);
        return MetricBrowserService.BACKENDS_COMPONENT_CATEGORY + identifier + "|";
    }

    /**
     * Returns all business transactions defined for the given application.
     *
     * @param applicationId The id of the application for which business transactions are to be returned
     * @return an array of business transactions belonging to the given application.
     * @throws ServerException if there is any server side error during the operation
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ABusinessTransactionObject[] getBusinessTransactionObjects(long applicationId)
            throws ServerException {
        return btService.getBusinessTransactionObjects(applicationId);
    }

    /**
     * Returns the set of business transactions with the given ids.
     *
     * @param ids the array of ids for which we need to fetch the partial business transaction information.
     * @return an array of business transactions corresponding to the given ids.
     * @throws ServerException if there is any server side error during the operation
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ABusinessTransactionObject[] getBusinessTransactionObjectSummaries(long... ids)
            throws ServerException {
        return btService.getBusinessTransactionObjectSummaries(ids);
    }

    /**
     * Returns the summary of the business transaction with the given id.
     *
     * @param id The id of the business transaction that is being fetched
     * @return the corresponding business transaction
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ABusinessTransactionObject getBusinessTransactionObjectSummaryInternal(long id) {
        return btService.getBusinessTransactionObjectSummaryInternal(id);
    }

    /**
     * Returns the business transaction with the given id.
     *
     * @param id The id of the business transaction that is being fetched
     * @return the corresponding business transaction
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ABusinessTransactionObject getBusinessTransactionObject(long id)
            throws ServerException {
        return btService.getBusinessTransactionObject(id);
    }

    // Unlike the other BT lookups, this read is REQUIRED, so it always runs inside a transaction
    // and starts one if the caller has none.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ABusinessTransactionObject[] getLogGuidInjectionEnabledBtsForApp(long applicationId)
            throws ServerException {
        return btService.getLogGuidInjectionEnabledBtsForApp(applicationId);
    }

    /**
     * Sets the business transaction object name to a different one
     *
     * @param id Id of the Business Transaction to change the name of.
     * @param displayName The new name for this BT Object
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setBusinessTransactionObjectName(long id, String displayName)
            throws ServerException {
        btService.setBusinessTransactionObjectName(id, displayName);
    }

    /**
     * Marks the given business transactions as permanent.
     *
     * @param btId ids of the business transaction objects to be marked as permanent
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void markBusinessTransactionsPermanent(long... btId)
            throws ServerException {
        btService.markBusinessTransactionsPermanent(btId);
    }

    /**
     * Returns performance stats for a given business transaction for all its nodes with a specified timerangespecifier.
     *
     * @param businessTransactionId The business transaction for which we request performance stats.
     * @param rangeSpecifier Specifies the time range and additional details about what type of performance request stats we need.
     * @return array of {@link ApplicationCompnentNodePerformanceRequestStats} for all nodes in the business transaction.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationCompnentNodePerformanceRequestStats[] getAllNodesPerformanceRequestStatsForBusinessTransaction(
            long businessTransactionId, TimeRangeSpecifier rangeSpecifier)
            throws ServerException {
        return btPerformanceService.getAllNodesPerformanceRequestStatsForBt(businessTransactionId, rangeSpecifier);
    }

    /**
     * Returns the BT segment call stats for a given application component.
     *
     * @param componentIdentifier Identifies the component for which we need segment stats.
     * @param range The time range for which we need the stats
     * @return an array of {@link BTSegmentStats}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BTSegmentStats[] getBTSegmentApplicationComponentStats(
            TransactionFlowItemIdentifier componentIdentifier, TimeRangeSpecifier range)
            throws ServerException {
        return btSegmentService.getBtSegmentApplicationComponentStats(componentIdentifier, range);
    }

    /**
     * Returns the BT segment call stats for a given calling and called application components.
     *
     * @param callerComponentId Identifies the calling component for which we need segment stats.
     * @param calledComponentId Identifies the called entity
     * @param range The time range for which we need the stats
     * @return an array of {@link BTSegmentStats}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BTSegmentStats[] getBTSegmentApplicationComponentExitStats(
            TransactionFlowItemIdentifier callerComponentId,
            TransactionFlowItemIdentifier calledComponentId, TimeRangeSpecifier range)
            throws ServerException {
        return btSegmentService.getBtSegmentApplicationComponentExitStats(callerComponentId, calledComponentId, range);
    }

    /**
     * Returns the BT segment call stats for a given calling node in an application component with a given id.
     *
     * @param appComponentNodeId The calling app component node id.
     * @param range The time range for which we need the stats
     * @return an array of {@link BTSegmentStats}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BTSegmentStats[] getBTSegmentApplicationComponentNodeStats(long appComponentNodeId, TimeRangeSpecifier range)
            throws ServerException {
        return btSegmentService.getBtSegmentApplicationComponentNodeStats(appComponentNodeId, range);
    }

    /**
     * Returns the BT segment call stats from a given calling node to a given called component.
     *
     * @param callerAppComponentNodeId the caller application component node from which we need call info
     * @param calledComponentId identifies the called component
     * @param range The time range for which we need the stats
     * @return an array of {@link BTSegmentStats}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BTSegmentStats[] getBTSegmentApplicationComponentNodeExitStats(long callerAppComponentNodeId,
            TransactionFlowItemIdentifier calledComponentId, TimeRangeSpecifier range)
            throws ServerException {
        return btSegmentService.getBtSegmentApplicationComponentNodeExitStats(callerAppComponentNodeId, calledComponentId, range);
    }

    /**
     * Returns the BT segment stats for a given pair of components that are on two separate controllers. The caller and called
     * entities are identified with {@link TransactionFlowItemIdentifier}
     *
     * @param callerEntityId The calling entity ID.
     * @param calleeEntityId The called entity ID.
     * @param range The time range for which we need the stats
     * @return an array of {@link BTSegmentStats}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BTSegmentStats[] getFederationBTSegmentLinkStats(TransactionFlowItemIdentifier callerEntityId,
            TransactionFlowItemIdentifier calleeEntityId, TimeRangeSpecifier range)
            throws ServerException {
        return btSegmentService.getFederationBtSegmentLinkStats(callerEntityId, calleeEntityId, range);
    }

    /**
     * Returns the component call stats for a given pair of components that are on two separate federated controllers. The caller
     * and called entities are identified with {@link TransactionFlowItemIdentifier}
     *
     * @param callerEntityId The calling entity ID.
     * @param calleeEntityId The called entity ID.
     * @param range The time range for which we need the stats
     * @return an array of {@link FederatedComponentCallPerformanceStats}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public FederatedComponentCallPerformanceStats[] getFederationComponentLinkStats(
            TransactionFlowItemIdentifier callerEntityId,
            TransactionFlowItemIdentifier calleeEntityId,
            TimeRangeSpecifier range) throws ServerException {
        return btSegmentService.getFederationComponentLinkStats(callerEntityId, calleeEntityId, range);
    }

    /**
     * Returns the business transaction stats for the whole application in a summary form.
     *
     * @param applicationId The application for which we are interested in finding the business transaction stats.
     * @param range The time range for which we need the stats
     * @return an array of {@link BusinessTransactionObjectPerformanceSummary}.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BusinessTransactionObjectPerformanceSummary[] getBusinessTransactionObjectPerformanceSummaries(long applicationId,
            TimeRangeSpecifier range) throws ServerException {
        return btPerformanceService.getBtPerformanceSummaries(applicationId, range);
    }

    // Same as the overload above, but the summaries are limited to the requested result columns.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BusinessTransactionObjectPerformanceSummary[] getBusinessTransactionObjectPerformanceSummaries(long applicationId,
            TimeRangeSpecifier range, List<AllBusinessTransactionsFields> resultColumns) throws ServerException {
        return btPerformanceService.getBtPerformanceSummaries(applicationId, range, resultColumns);
    }

    /**
     * Returns the performance summaries for the given bt ids of the application.
     */
    @Override
    public BusinessTransactionObjectPerformanceSummary[] getBusinessTransactionObjectPerformanceSummariesForBtIds(
            long curAppId, long[] btIds, TimeRangeSpecifier timeRangeSpecifier) throws ServerException {
        // No transaction attribute is declared here, so the container default applies. The same
        // holds for getStaleBTsForAccount, getStaleBTsForApplication and getBTEventDetailsForID.
        return btPerformanceService.getBtPerformanceSummariesForBtIds(curAppId, btIds, timeRangeSpecifier);
    }

    /**
     * Returns the stats (upto the columns opted) for the given bt ids.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BusinessTransactionObjectPerformanceSummary[] getBusinessTransactionObjectPerformanceSummariesForBtIdsAndColumns(
            long applicationId,
            long[] btIds, TimeRangeSpecifier range, List<AllBusinessTransactionsFields> resultColumns,
            boolean excludeBTsWithNoCalls) throws ServerException {
        // Column selection and the no-calls exclusion are both applied by the performance service;
        // this bean only passes them through.
        return btPerformanceService.getBtPerformanceSummariesForBtIdsAndColumns(applicationId,
                btIds, range, resultColumns, excludeBTsWithNoCalls);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationPerformanceSummary[] getAllApplicationsPerformanceSummaries(TimeRangeSpecifier range,
            ApplicationPerformanceSummaryView filter) throws ServerException {
        return btPerformanceService.getAllApplicationsPerformanceSummaries(range, filter);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationPerformanceSummary[] computeApplicationPerformanceSummariesInBatch(long[] appIds,
            TimeRangeSpecifier range, ApplicationPerformanceSummaryView filter) throws ServerException {
        return btPerformanceService.computeApplicationPerformanceSummariesInBatch(appIds, range, filter);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationPerformanceSummary getBusinessTransactionAndNodeHealthSummary(long applicationId,
            TimeRangeSpecifier rangeSpecifier) throws ServerException {
        return btService.getBusinessTransactionAndNodeHealthSummary(applicationId, rangeSpecifier);
    }

    /**
     * Returns the application flow map details for an entire application based on the given input time range.
     *
     * @param applicationId The application id for which flow map data is requested
     * @param returnBaselineData Set to <tt>true</tt> if you need baseline data for comparison purposes
     * @param baselineId The id of the baseline to compare against
     * @param rangeSpecifier The specified time range for requesting the application flow map details.
     * @return an instance of {@link ApplicationPerformanceDetails}
     * @throws ServerException if there is any server side error during the operation
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationPerformanceDetails getApplicationFlowMapData(long applicationId, boolean returnBaselineData,
            long baselineId, TimeRangeSpecifier rangeSpecifier) throws ServerException {
        return applicationFlowMapService.getApplicationFlowMapData(applicationId, returnBaselineData, baselineId,
                rangeSpecifier);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AccountPerformanceDetails getAccountFlowMapData(TimeRangeSpecifier rangeSpecifier) throws ServerException {
        return accountFlowMapService.getAccountFlowMapData(rangeSpecifier);
    }

    /**
     * Returns the application component or unresolved backend flow map details based on the given input time range.
     * <p>
     * Note that the component information is identified by the passed in {@link TransactionFlowItemIdentifier}. This can
     * correspond to either an application component or an unresolved back end.
     *
     * @param flowItemIdentifier The entity for which flow map information is being requested.
     * This can be a component or an unresolved back end
     * @param returnBaselineData Set to <tt>true</tt> if you need baseline data for comparison purposes
     * @param baselineId The id of the baseline to compare against
     * @param rangeSpecifier The specified time range for requesting the application component or back end flow map details.
     * @return an instance of {@link ApplicationPerformanceDetails}
     * @throws ServerException if there is any server side error during the operation
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationPerformanceDetails getApplicationComponentOrUnresolvedBackendFlowMapData(
            TransactionFlowItemIdentifier flowItemIdentifier, boolean returnBaselineData, long baselineId,
            TimeRangeSpecifier rangeSpecifier) throws ServerException {
        // Component and unresolved-backend flow maps are served by btService, not by the flow map
        // services used for the application and account maps.
        return btService.getApplicationComponentOrUnresolvedBackendFlowMapData(flowItemIdentifier, returnBaselineData,
                baselineId, rangeSpecifier);
    }

    /**
     * Not implemented yet; always returns empty node flow map details.
     *
     * @param appComponentNodeId The application component node id
     * @param returnBaselineData Whether baseline data is requested
     * @param baselineId The id of the baseline
     * @param range The time range
     * @return an empty instance of {@link ApplicationComponentNodePerformanceDetails}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public ApplicationComponentNodePerformanceDetails getNodeFlowMapData(long appComponentNodeId,
            boolean returnBaselineData, long baselineId, TimeRangeSpecifier range) {
        // All four arguments are ignored, and a new empty details object is built on every call.
        return new ApplicationComponentNodePerformanceDetails();
    }

    /**
     * Returns the application component details as well as the node information for the given component path.
     *
     * @param path The component path that will be used for searching the component that corresponds to this path
     * @param range The time range for looking for the corresponding component.
     * @return instance of {@link ApplicationComponentStats}
     * @throws ServerException if there is any issue during the server call
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationComponentStats getApplicationComponentAndNodeStatsForPath(String path, TimeRangeSpecifier range)
            throws ServerException {
        return btService.getApplicationComponentAndNodeStatsForPath(path, range);
    }

    /**
     * Returns an instance of {@link BusinessTransactionObjectPerformanceDetails} for capturing the details of the BT snapshot flow
     * map information.
     *
     * @param btSnapshotGUID The id of the business transaction snapshot.
     * @param timeRangeSpecifier The time range specifier that is used to fetch baseline data for this snapshot.
     * @param applicationId Application for which we want the BT snapshot information.
     * @return an instance of {@link BusinessTransactionObjectPerformanceDetails} describing the flow map for the given BT
     * snapshot.
     * @throws ServerException if there is any error during the server side operation
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public BusinessTransactionObjectPerformanceDetails getBTSnapshotFlowMapData(String btSnapshotGUID,
                                                                                TimeRangeSpecifier timeRangeSpecifier, long applicationId) throws ServerException {
        // Snapshot flow maps are keyed by the snapshot GUID string, with the application id and
        // time range passed alongside it.
        return snapshotFlowMapService.getBtSnapshotFlowMapData(btSnapshotGUID, timeRangeSpecifier, applicationId);
    }


    /**
     * Return the flow item identifier based on the type of the entity
     *
     */
    public static TransactionFlowItemIdentifier getFlowItemIdentifier(AEntity entity) {
        // Maps an entity to the identifier used by the flow map and segment calls. A null entity
        // yields null rather than an exception, so callers that need a value must check for it.
        // Any entity other than the three kinds handled below throws.
        if (entity == null) {
            return null;
        }
        // An unresolved backend is not a component, so its identifier carries the backend call id
        // with the component flag cleared instead of using the component constructor.
        if (entity instanceof UnresolvedBackendCallInfoEntity) {
            TransactionFlowItemIdentifier identifier = new TransactionFlowItemIdentifier();
            identifier.setUnresolvedBackendCallId(entity.getId());
            identifier.setComponentIdentifier(false);
            return identifier;
        } else if (entity instanceof ApplicationComponentEntity) {
            // A component is identified by its id alone.
            return new TransactionFlowItemIdentifier(entity.getId());
        } else if (entity instanceof ApplicationEntity) {
            // An application is wrapped in an EntityDefinition that records the APPLICATION type
            // next to the id, unlike the bare-id form used for components.
            return new TransactionFlowItemIdentifier(new EntityDefinition(EntityType.APPLICATION, entity.getId()));
        } else {
            // The message carries the simple class name of the unsupported type;
            // getBackendMetricsPrefix lets this exception propagate to its caller.
            throw new IllegalArgumentException("Invalid type " + entity.getClass().getSimpleName() +
                    " specified to get flow item identifier");
        }

    }

    /**
     * Excludes the given business transactions.
     *
     * @param businessTransactionIds ids of the business transactions that are to be excluded
     * @throws ServerException if there is any server side issue during this operation
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void excludeBusinessTransactions(long... businessTransactionIds)
            throws ServerException {
        btService.excludeBusinessTransactions(businessTransactionIds);
    }

    /**
     * Deletes the given business transaction objects.
     *
     * @param businessTransactionIds ids of the business transactions to be removed
     * @throws ServerException if there is any server side issue during this operation
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteBusinessTransactionObjects(long... businessTransactionIds)
            throws ServerException {
        btService.deleteBusinessTransactionObjects(businessTransactionIds);
    }

    /**
     * Returns the business transactions that have been excluded for a given application.
     *
     * @param applicationId The application for which the excluded business transactions are to be returned
     * @return the array of {@link BusinessTransaction} instances that represent the excluded business transactions.
     * @throws ServerException if there is any server side error during the operation
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public BusinessTransaction[] getExcludedBusinessTransactions(long applicationId)
            throws ServerException {
        return btService.getExcludedBusinessTransactions(applicationId);
    }

    /**
     * Restores the given excluded business transactions.
     *
     * @param businessTransactionIds ids of the business transactions that are to be restored.
     * @throws ServerException if there is any server side error during the operation
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void unExcludeBusinessTransactions(long... businessTransactionIds)
            throws ServerException {
        btService.unExcludeBusinessTransactions(businessTransactionIds);
    }

    /**
     * Does the pre-delete processing for all the entities that are being deleted in the class.
     *
     * @param clazz class of the entity that is being deleted.
     * @param ids ids of the entities that are being deleted
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void onBeforeDelete(Class<? extends APersistentObject> clazz, Set<Long> ids)
            throws ServerException {
        // REQUIRED lets the BT-side cleanup join the transaction of the delete that triggered it,
        // so both commit or roll back together.
        btService.onBeforeDelete(clazz, ids);
    }

    // Creation needs no handling in this listener; only deletions are forwarded to the BT service.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void onCreate(APersistentObject object)
            throws ServerException {
    }

    /**
     * Updates the call graph configuration information for business transactions.
     *
     * @param applicationId The application for which call graph configuration is to be set
     * @param callGraphConfig the {@link CallGraphConfiguration} object that has information about the various parameters on how
     * much of the call graph is to be captured.
     * @param agentType The type of the agent.
     * @throws ServerException if there is any server side error
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setCallGraphConfiguration(long applicationId,
            CallGraphConfiguration callGraphConfig, AgentType agentType)
            throws ServerException {
        // Call graph settings are stored through the application manager rather than a BT service.
        // setErrorConfiguration follows the same route.
        applicationManager.setCallGraphConfiguration(applicationId, callGraphConfig, agentType);
    }

    /**
     * Sets the snapshot collection policy for the given application.
     *
     * @param applicationId The application for which the snapshot collection policy is going to be set to
     * @param snapsCollectionPolicy The snapshot collection policy to be set on the transactions
     * @param applyToAllTransactions If the snapshot collection policy has to be set for all the transactions that belong to this
     * application.
     * @param background <tt>true</tt> if SLA is/are background;
     * @throws ServerException if there is any server side error during the operation
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setApplicationSnapshotCollectionPolicy(long applicationId,
            SnapshotCollectionPolicy snapsCollectionPolicy, boolean applyToAllTransactions, boolean background)
            throws ServerException {
        btSnapshotService.setApplicationSnapshotCollectionPolicy(applicationId, snapsCollectionPolicy, applyToAllTransactions,
                background);
    }

    /**
     * Sets the snapshot quiet time post sla failure for the given application.
     *
     * @param applicationId application for which the snapshot quiet time post sla failure requires update
     * @param quietTimeInMinutes quiet time after an SLA failure that BT snapshots should not collected for.
     * @throws ServerException if there is any server side error during the operation
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setSnapshotQuietTimePostSLAFailure(long applicationId, int quietTimeInMinutes)
            throws ServerException {
        btSnapshotService.setSnapshotQuietTimePostSlaFailure(applicationId, quietTimeInMinutes);
    }

    /**
     * Sets the snapshot collection policy for the transactions.
     *
     * @param snapsCollectionPolicy The snapshot collection policy to be set on the transactions
     * @param businessTransactionIds These are the business transactions that need the snapshot collection policy to be updated
     * @throws ServerException if there is any server side error during the operation
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setSnapshotCollectionPolicyForTransactions(SnapshotCollectionPolicy snapsCollectionPolicy,
            long... businessTransactionIds)
            throws ServerException {
        btSnapshotService.setSnapshotCollectionPolicyForTransactions(snapsCollectionPolicy, businessTransactionIds);
    }

    /**
     * Does on demand snapshot collection for the given transactions for a given time window and for a given number of snapshots
     *
     * @param durationInMinutes The duration for which snapshots have to be collected
     * @param snapshotsPerMinute Number of snapshots that should be collected in every minute.
     * @param businessTransactionIds These are the business transactions for which snapshots are to be collected
     * @throws ServerException if there is any server side error during the operation
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void collectOnDemandSnapshotsForTransactions(int durationInMinutes, int snapshotsPerMinute,
            long... businessTransactionIds)
            throws ServerException {
        btSnapshotService.collectOnDemandSnapshotsForTransactions(durationInMinutes, snapshotsPerMinute, businessTransactionIds);
    }

    /**
     * Sets the configuration for the data gathering configurations to the business transaction specified.
     *
     * @param businessTransactionId business transaction for which the data gathering configurations are to be set
     * @param dataGathererConfigId these are the ids of the definitions for data gathering
     * @throws ServerException if there is any issue during the server call
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setBusinessTransactionDataGathererConfigs(long businessTransactionId,
            long... dataGathererConfigId)
            throws ServerException {
        btConfigurationService.setBtDataGathererConfigs(businessTransactionId, dataGathererConfigId);
    }

    /**
     * Updates the error configuration for the given application.
     *
     * @param applicationId The application for which the error configuration needs tobe set
     * @param errorConfiguration Instance of {@link ErrorConfiguration}
     * @throws ServerException if there is any server side error
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setErrorConfiguration(long applicationId,
            ErrorConfiguration errorConfiguration)
            throws ServerException {
        applicationManager.setErrorConfiguration(applicationId, errorConfiguration);
    }

    /**
     * Sets the business transaction request thresholds to the application.
     *
     * @param applicationId application for which the BT request thresholds are requested
     * @param requestThresholds application of thresholds to different severity levels.
     * @param applyToExistingBTs <tt>true</tt> if these thresholds need to be set for existing transactions <tt>false</tt>
     * otherwise
     * @param background <tt>true</tt> if SLA is/are background;
     * @throws ServerException if there is any error during the server side operation
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setApplicationBTRequestThresholds(long applicationId, BTRequestThresholds requestThresholds,
            boolean applyToExistingBTs, boolean background)
            throws ServerException {
        btConfigurationService.setApplicationBtRequestThresholds(applicationId, requestThresholds, applyToExistingBTs,
                background);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setBusinessTransactionObjectsRequestThresholds(BTRequestThresholds requestThresholds,
            long[] businessTransactionIds)
            throws ServerException {
        // The service takes the ids first and the thresholds second, the reverse of this method's
        // parameter order.
        btConfigurationService.setBtRequestThresholds(businessTransactionIds, requestThresholds);
    }

    /**
     * Returns the {@link PerformanceRequestStats} for a given business transaction for the given time range specified.
     *
     * @param businessTransactionId The business transaction for which we request performance stats.
     * @param rangeSpecifier Specifies the time range and additional details about what type of performance request stats we need.
     * @param entityDefinition Specifies the type of components for which we need the stats.
     * @return instance of {@link PerformanceRequestStats} for the business transaction and the given entity definition
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public PerformanceRequestStats getPerformanceRequestStatsForBusinessTransactionObject(long businessTransactionId,
            TimeRangeSpecifier rangeSpecifier, EntityDefinition entityDefinition)
            throws ServerException {
        return btPerformanceService.getPerformanceRequestStatsForBt(businessTransactionId, rangeSpecifier, entityDefinition);
    }

    /**
     * Returns performance stats for the infrastructure of a given application with a specified timerangespecifier.
     *
     * @param applicationId The application for which we request performance stats.
     * @param rangeSpecifier Specifies the time range and additional details about what type of performance request stats we need.
     * @param entityDefinition Specifies the type of components for which we need the stats.
     * @return instance of {@link PerformanceRequestStats} for the given entity definition
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public PerformanceRequestStats getPerformanceRequestStatsforApplicationInfrastructure(long applicationId,
            TimeRangeSpecifier rangeSpecifier, EntityDefinition entityDefinition)
            throws ServerException {
        // Infrastructure stats come from the platform performance service rather than the BT
        // performance service used by the other stats methods.
        return applicationPerformanceService.getPerformanceRequestStatsforApplicationInfrastructure(applicationId, rangeSpecifier, entityDefinition);
    }

    /**
     * Marks the given business transactions as background ones or not.
     *
     * @param isBackground <tt>true</tt> if the business transactions are to be set as background ones.
     * @param businessTransactionIds the business transaction ids that are to be marked
     * @throws ServerException if there is any issue during the server call
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void markBusinessTransactionsAsBackground(boolean isBackground, long... businessTransactionIds)
            throws ServerException {
        btService.markBusinessTransactionsAsBackground(isBackground, businessTransactionIds);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setEUMEnabledForBusinessTransactions(boolean eumEnabled, long... businessTransactionIds)
            throws ServerException {
        btService.setEumEnabledForBusinessTransactions(eumEnabled, businessTransactionIds);
    }


    /**
     * Currently not implemented.
     *
     * @return always <tt>null</tt>
     */
    @Override
    public BTResponseTimeViolationEventDetails getBTEventDetailsForID(long businessTransactionId, long eventId) {
        return null;
    }

    // Entry point for IApplicationCacheRefresher. SUPPORTS lets a refresh run with or without a
    // caller's transaction.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void refreshCache(long applicationId) {
        btCacheService.refreshCache(applicationId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public BusinessTransaction[] getBusinessTransactionsByName(long applicationId, String businessTransactionName)
            throws ServerException {
        return btService.getBusinessTransactionsByName(applicationId, businessTransactionName);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setEumAutoEnablePossible(long[] businessTransactionIds, EumAutoEnablePossibleType type, long applicationId)
            throws ServerException {
        btService.setEumAutoEnablePossible(businessTransactionIds, type, applicationId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void enableAnalyticsDataCollectionForBTs(long... btIds)
            throws ServerException {
        btService.enableAnalyticsDataCollectionForBts(btIds);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void disableAnalyticsDataCollectionForBTs(long... btIds)
            throws ServerException {
        btService.disableAnalyticsDataCollectionForBts(btIds);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void enableLogGuidInjectionForBTs(long... btIds)
            throws ServerException {
        btService.enableLogGuidInjectionForBts(btIds);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void disableLogGuidInjectionForBTs(long... btIds)
            throws ServerException {
        btService.disableLogGuidInjectionForBts(btIds);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void addMembersToGroup(long groupId, long... businessTransactionIds)
            throws ServerException {
        btService.addMembersToBtGroup(groupId, businessTransactionIds);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BusinessTransactionGroup createBusinessTransactionGroup(BusinessTransactionGroup btGroup)
            throws ServerException {
        return btService.createBtGroup(btGroup);
    }

    @Override
    @Deprecated
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteBusinessTransactionGroup(long btGroupId)
            throws ServerException {
        // The group id is removed through the same deletion call that is used for business
        // transaction objects.
        btService.deleteBusinessTransactionObjects(btGroupId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void removeMembersFromGroup(long groupId, long... businessTransactionIds)
            throws ServerException {
        btService.removeMembersFromBtGroup(groupId, businessTransactionIds);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public DashboardGraphData getApplicationDashboardGraphData(long applicationId,
                                                               TimeRangeSpecifier timeRange, long baselineId, boolean returnBaselineData) throws ServerException {
        return btDashboardGraphService.getApplicationDashboardGraphData(applicationId, timeRange, baselineId,
                returnBaselineData);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public DashboardGraphData getApplicationComponentDashboardGraphData(TransactionFlowItemIdentifier componentIdentifer,
                                                                        TimeRangeSpecifier timeRange, long baselineId, boolean returnBaselineData)
            throws ServerException {
        return btDashboardGraphService.getApplicationComponentDashboardGraphData(componentIdentifer, timeRange, baselineId,
                returnBaselineData);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public DashboardGraphData getApplicationComponentNodeDashboardGraphData(long applicationComponentNodeId,
                                                                            TimeRangeSpecifier timeRange, long baselineId, boolean returnBaselineData)
            throws ServerException {
        return btDashboardGraphService.getApplicationComponentNodeDashboardGraphData(applicationComponentNodeId, timeRange,
                baselineId, returnBaselineData);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public DashboardGraphData getBusinessTransactionDashboardGraphData(long transactionId,
                                                                       TimeRangeSpecifier timeRange, long baselineId, boolean returnBaselineData) throws ServerException {
        return btDashboardGraphService.getBtDashboardGraphData(transactionId, timeRange, baselineId, returnBaselineData);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public DashboardGraphData[] getBusinessTransactionsDashboardGraphDataArray(long[] businessTransactionIds,
                                                                               TimeRangeSpecifier timeRange, long baselineId, boolean returnBaselineData) throws ServerException {
        return btDashboardGraphService.getBtsDashboardGraphDataArray(businessTransactionIds, timeRange, baselineId,
                returnBaselineData);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public DashboardGraphData getBusinessTransactionNodeDashboardGraphData(long transactionId,
                                                                           TimeRangeSpecifier timeRange, long baselineId, long accAppComponentNodeId,
                                                                           boolean returnBaselineData)
            throws ServerException {
        return btDashboardGraphService.getBtNodeDashboardGraphData(transactionId, timeRange, baselineId,
                accAppComponentNodeId, returnBaselineData);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public BusinessTransaction[] getBusinessTransactionsWithConfigForApp(long applicationId)
            throws ServerException {
        return btService.getBusinessTransactionsWithConfigForApp(applicationId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public BusinessTransaction[] getBusinessTransactionsWithConfigByIds(long[] businessTransactionIds, long applicationId)
            throws ServerException {
        return btService.getBusinessTransactionsWithConfigByIds(businessTransactionIds, applicationId);
    }

    // No transaction attribute is declared, so the container default applies.
    @Override
    public BusinessTransaction[] getStaleBTsForAccount()
            throws ServerException {
        return btService.getStaleBtsForAccount();
    }

    // No transaction attribute is declared, so the container default applies.
    @Override
    public BusinessTransaction[] getStaleBTsForApplication(long applicationId)
            throws ServerException {
        return btService.getStaleBtsForApplication(applicationId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateBusinessTransactionRequestThresholds(BTThresholds[] btThresholdArray,
                                                           long applicationId)
            throws ServerException {
        // The service takes the application id first and the thresholds second, the reverse of
        // this method's parameter order.
        btConfigurationService.updateBtRequestThresholds(applicationId, btThresholdArray);
    }

    /**
     * Returns the business transaction object flow map details for the given business transaction object
     *
     * @param btObjectId the business transaction object id for which the flow map information needs to be returned
     * @param returnComparisionData Set to <tt>true</tt> if you need baseline data for comparison purposes
     * @param baselineId The id of the baseline that has to be used for this comparison.
     * @param range The time range for the flow map details.
     * @return the business transaction object flow map details for the given id
     * @throws ServerException if there is any server-side error
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BusinessTransactionObjectPerformanceDetails getBusinessTransactionObjectFlowMapData(long btObjectId,
            boolean returnComparisionData, long baselineId, TimeRangeSpecifier range)
            throws ServerException {
        // BT flow maps and BT call graph stats both go through BTFlowMapService.
        return btFlowMapService.getBusinessTransactionObjectFlowMapData(btObjectId, returnComparisionData, baselineId, range);
    }

    /**
     * Returns the BT call graph stats for the business transaction identified by the given id within a given time range
     * specifier.
     *
     * @param businessTransactionId The business transaction id for which call graph information is needed
     * @param baselineId The id of the baseline that has to be used for this comparison
     * @param returnComparisionData Set to <tt>true</tt> if you need baseline data for comparison purposes
     * @param range The time range for which call graph stats are needed.
     * @return an instance of {@link BTCallGraphStats}
     * @throws ServerException if there is any issue during the server call
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public BTCallGraphStats getBusinessTransactionCallGraphStats(long businessTransactionId,
            long baselineId, boolean returnComparisionData, TimeRangeSpecifier range) throws ServerException {
        return btFlowMapService.getBusinessTransactionCallGraphStats(businessTransactionId, baselineId, returnComparisionData,
                range);
    }
}
