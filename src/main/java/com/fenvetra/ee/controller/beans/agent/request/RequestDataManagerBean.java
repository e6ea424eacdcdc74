/*
 * Serves request-segment (snapshot) records to callers and lets them comment on, archive, delete,
 * purge and analyse those records. Read paths either check view permission on the applications
 * named in the query filter before querying, or, when the filter resolves to no application, check
 * the applications of the returned records afterwards. Query results pass through three steps:
 * removal of excluded business transactions, optional end-to-end latency enrichment, and merging
 * of initial stall records. Analysis methods refetch each snapshot by id, walk its call graph into
 * hash maps keyed by method or SQL detail, then sort and trim the result. Each operation creates
 * its own PerfDataPersistor, and the bean keeps no per-call state in its fields.
 */
package com.fenvetra.ee.controller.beans.agent.request;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metadata.protobuf.generated.BTProto;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextProvider;
import com.appdynamics.platform.apm.db.federation.FederationSegmentReferenceItemDao;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.constants.SQLStatementType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.SQLStatementDetails;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UserComment;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallElement;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CompareResult;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ComponentSnapshots;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MethodDetail;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataEndToEndData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ResponseHandle;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SQLDetail;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.StackTrace;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionExitPointCall;
import com.fenvetra.ee.controller.api.exceptions.IllegalArgumentException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.api.services.manage.IRequestDataManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataPersistor;
import com.fenvetra.ee.controller.beans.agent.db.RequestSegmentDataEraser;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IUserCommentManagerInternal;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.validation.Validation;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

/**
 * A stateless session bean reachable through both the public and the internal local interface,
 * with Guice injection layered on by the interceptor. Fields such as permissionManager,
 * metadataCache and configManager come from the base class and are used throughout.
 */
@Stateless
@Local(
        {
                IRequestDataManager.class,
                IRequestDataManagerInternal.class
        }
)
@Interceptors({GuiceInterceptor.class})
public class RequestDataManagerBean extends AControllerSessionBean implements IRequestDataManagerInternal {

    // One shared logger serves the read, purge and analysis paths; several messages are built only
    // when FINE is enabled so large filters and arrays are not stringified needlessly.
    private static final Logger logger = Logger.getLogger("com.appdynamics.SNAPSHOTS.READ");

    // Container-injected manager used to read, create and delete the user comments attached to
    // request segments.
    @EJB
    private IUserCommentManagerInternal userCommentManager;

    // Used only to look up excluded business-transaction ids for a set of applications when
    // filtering query results.
    @Inject
    private BtService btService;

    // Supplies the current request's account id whenever a caller does not pass an explicit
    // account.
    @Inject
    private RequestContextProvider<RequestContext> requestContext;

    // Updates the parent-snapshot-to-GUID mapping when a request is archived, so federated
    // references follow the archive state.
    @Inject
    private FederationSegmentReferenceItemDao federationSegmentReferenceItemDao;

    // No-argument constructor for the EJB container; the container and the interceptor fill the
    // fields.
    public RequestDataManagerBean() {
    }

    // Test constructor that sets only the permission, metadata, request-context and configuration
    // collaborators; the comment manager, BT service and federation DAO stay null, so only paths
    // that avoid them can be exercised this way.
    @VisibleForTesting
    RequestDataManagerBean(final IPermissionsManagerInternal permissionsManager,
                           final IMetadataCache metadataCache,
                           final RequestContextProvider<RequestContext> requestContext,
                           final IConfigurationManagerInternal configManager) {
        this.permissionManager = permissionsManager;
        this.metadataCache = metadataCache;
        this.requestContext = requestContext;
        this.configManager = configManager;
    }

    // Resolves the filter to application ids by trying, in order, application ids, tier ids, node
    // ids and business-transaction ids, stopping at the first kind that yields any application.
    // Returns true once every resolved application is confirmed to belong to the account and be
    // viewable, so callers can skip the per-record check; returns false for a null filter or when
    // nothing resolves.
    private boolean checkViewPermsOnAppInRSDFilter(final Long acctId, final RequestSegmentDataFilter filter) throws ServerException {
        if (filter == null) {
            return false;
        }
        final Set<Long> appIds = new HashSet<Long>();
        long[] ids = filter.getApplicationIds();
        if (ids != null && ids.length > 0) {
            for (long id : ids) {
                // Any non-positive id rejects the whole request, even when other ids in the array
                // are valid.
                if (id <= 0) {
                    throw new IllegalArgumentException("App Id: " + id + " is <= 0");
                } else {
                    appIds.add(id);
                }
            }

        }
        // Tier ids are consulted only when no application id was given; a tier unknown to the
        // metadata cache is skipped silently.
        if (appIds.isEmpty()) {
            ids = filter.getApplicationComponentIds();
            if (ids != null && ids.length > 0) {
                for (long id : ids) {
                    if (id <= 0) {
                        throw new IllegalArgumentException("Tier Id: " + id + " <= 0");
                    } else {
                        final ApplicationProto.Application application = metadataCache.getApplicationForTier(id);
                        if(application != null) {
                            appIds.add(application.getId());
                        }
                    }
                }
            }
        }
        // Node ids are a third fallback; e.g. a filter with only node ids 7 and 9, both in
        // application 3, yields the set {3}.
        if (appIds.isEmpty()) {
            ids = filter.getApplicationComponentNodeIds();
            if (ids != null && ids.length > 0) {
                for (long id : ids) {
                    if (id <= 0) {
                        throw new IllegalArgumentException("Node id: " + id + " <= 0");
                    } else {
                        final ApplicationProto.Application application = metadataCache.getApplicationForNode(id);
                        if (application != null) {
                            appIds.add(application.getId());
                        }
                    }
                }
            }
        }
        // Business transactions give the last fallback, and excluded BTs contribute no
        // application, so a filter naming only excluded BTs falls through to the post-query check.
        if (appIds.isEmpty()) {
            ids = filter.getBusinessTransactionIds();
            if (ids != null && ids.length > 0) {
                BTProto.BT bt;
                for (long id : ids) {
                    if (id <= 0) {
                        throw new IllegalArgumentException("BT Id: " + id + " <= 0");
                    } else {
                        bt = metadataCache.getBTById(id);
                        if (bt != null && !bt.getExcluded()) {
                            appIds.add(bt.getApplicationId());
                        }
                    }
                }
            }
        }

        // A null account means "use the account of the current request"; callers working on behalf
        // of an event owner pass that owner's account instead.
        long currentAccountId = (acctId == null) ? requestContext.get().getAccountId() : acctId;

        // Ownership is verified before view permission, so an application from another account is
        // rejected as invalid before any permission lookup happens.
        if (!appIds.isEmpty()) {
            verifyApplicationGroupBelongsToAccount(appIds, currentAccountId);

            verifyUserCanViewApplicationGroup(appIds);
            //already checked for permissions
            return true;
        }

        return false;
    }

    // Checks the records actually returned when the filter could not be checked up front. Null or
    // empty input and records with a non-positive application id are skipped, so a record without
    // an application id passes unchecked.
    private void checkPermissionsInRSDs(final Long acctId, final RequestSegmentData[] requestSegmentDatas) throws ServerException {
        if (requestSegmentDatas == null || requestSegmentDatas.length < 1) {
            return;
        }

        final Set<Long> appIds = new HashSet<>();

        for (RequestSegmentData requestSegmentData : requestSegmentDatas) {
            if (requestSegmentData == null) {
                continue;
            }
            final long appId = requestSegmentData.getApplicationId();
            if (appId > 0) {
                appIds.add(appId);
            }
        }

        long currentAccountId = (acctId == null) ? requestContext.get().getAccountId() : acctId;

        if (!appIds.isEmpty()) {
            verifyApplicationGroupBelongsToAccount(appIds, currentAccountId);
            verifyUserCanViewApplicationGroup(appIds);
        }
    }

    // Looks up each application in the metadata cache and rejects it if it is missing or belongs
    // to a different account. The log line separates the two cases, but the thrown message is the
    // "invalid" text in both.
    private void verifyApplicationGroupBelongsToAccount(final Set<Long> appIds, final long currentAccountId) throws IllegalArgumentException {
        for (final Long appId : appIds) {
            final ApplicationProto.Application application = metadataCache.getApplicationById(appId);
            if ((application == null) || (application.getAccount() != currentAccountId)) {
                final String invalidArgumentMessageText = "Application id: " + appId + " is invalid (does not exist or is deleted)";
                final String appDoesNotBelongToAccountMessageText = "Application id: " + appId + " does not belong to account " + currentAccountId;

                logger.severe(application == null ? invalidArgumentMessageText : appDoesNotBelongToAccountMessageText);
                throw new IllegalArgumentException(invalidArgumentMessageText);
            }
        }
    }

    // Runs the base class's VIEW permission check once per application; the set removes
    // duplicates, so an application shared by many records is checked once.
    private void verifyUserCanViewApplicationGroup(final Set<Long> applicationIds) throws UnauthorizedAccessException, PermissionException {
        for (final long applicationId : applicationIds) {
            checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId), PermissionAction.VIEW, true);
        }
    }

    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    @Override
    public RequestSegmentData getRequestSegmentDataById(long requestId, TimeRangeSpecifier timeSpec) throws ServerException {
        // The record is loaded first and then checked against its own application, because a
        // lookup by id carries no filter to check beforehand.
        final RequestSegmentData result = getRequestSegmentDataByIdInternal(requestId, timeSpec);
        checkPermissionsInRSDs(null, new RequestSegmentData[]{result});
        return result;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public RequestSegmentData getRequestSegmentDataByIdNoPermCheck(long requestId, TimeRangeSpecifier timeSpec) throws ServerException {
        return getRequestSegmentDataByIdInternal(requestId, timeSpec);
    }

    // Loads one record by id with exit calls and snapshot data, then resolves its stack traces,
    // merges stall data and attaches user comments. Throws ObjectNotFoundException when no record
    // matches in the time range and wraps any retrieval failure in InternalServerException.
    private RequestSegmentData getRequestSegmentDataByIdInternal(long requestId, TimeRangeSpecifier timeSpec) throws ServerException {
        long startTime = System.currentTimeMillis();
        RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
        filter.setRangeSpecifier(timeSpec);
        filter.setNeedExitCalls(true);
        filter.setNeedSnaphotData(true);
        filter.setReqIds(new long[]{requestId});
        RequestSegmentData[] requestSegmentData = null;

        try {
            PerfDataPersistor query = new PerfDataPersistor();
            // The catch wraps every exception, including ServerException subclasses thrown by the
            // retriever, so callers see InternalServerException for any retrieval failure.
            requestSegmentData = query.getRequestDataRetriever().getRSDsOptimized(filter, null);
        } catch (Exception e) {
            throw new InternalServerException("Exception while retrieving RSD with id: " + requestId, e);
        }

        if (requestSegmentData == null || requestSegmentData.length == 0) {
            throw new ObjectNotFoundException("Could not find RSD with the id: " + requestId + " in the time range: " + filter.getRangeSpecifier());
        }

        // Duplicate ids are tolerated: a warning is logged and the first record returned by the
        // retriever is used.
        if (requestSegmentData.length > 1) {
            logger.warning("More than one RSDs have same ID: " + requestId);
        }

        RequestSegmentData result = requestSegmentData[0];
        // Stack traces whose diagnostic-data entity no longer exists are dropped here, before any
        // stall merge replaces the result object.
        result.setStackTraces(getValidStackTraces(getEntityManager(), result.getStackTraces()));

        // A stall record is replaced by its merged version: the filter is reused to fetch all
        // STALL records for the same GUID, with the id list cleared so the GUID query is not
        // narrowed to this one id.
        if (RequestUserExperience.STALL.name().equals(result.getUserExperience())) {
            filter.setUserExperience(new String[]{RequestUserExperience.STALL.name()});
            filter.setGuids(result.getRequestGUID());
            filter.setReqIds(null);
            RequestSegmentData[] mergedStallsForGuid = getRequestSegmentsNoPermCheck(filter);
            if (!ArrayUtils.isEmpty(mergedStallsForGuid)) {
                for (RequestSegmentData stall : mergedStallsForGuid) {
                    // The merged record with the same id becomes the result, carrying over the
                    // snapshot data loaded by the first query; if no merged record matches, the
                    // original record is kept.
                    if (stall.getId() == requestId) {
                        stall.setSnapshotData(result.getSnapshotData());
                        result = stall;
                        break;
                    }
                }
            }

        }

        // Comments are looked up by the final result's id, which equals requestId in both the
        // merged and the unmerged case.
        final UserComment[] comments = userCommentManager.getRequestUserCommentsTRS(result.getId(), timeSpec);
        result.setUserComments(comments);
        // Reports the elapsed milliseconds of the whole lookup, comments included, as an average
        // metric.
        AgentReportingHelper.reportAverageMetric("JVM|Snapshot|getRequestSegmentDataByIdInternal|Total Time", System.currentTimeMillis() - startTime);
        return result;
    }

    /* Keeps only the stack traces whose diagnostic data entity still exists, filling in its name */
    private StackTrace[] getValidStackTraces(final EntityManager entityManager, final StackTrace... stackTraces) {

        if (stackTraces == null) {
            return new StackTrace[0];
        }

        final Collection<StackTrace> validTraces = new ArrayList<StackTrace>(stackTraces.length);

        for (final StackTrace trace : stackTraces) {
            final ApplicationDiagnosticDataEntity aDD = entityManager.find(ApplicationDiagnosticDataEntity.class, trace.getApplicationDiagnosticDataId());
            if (aDD != null) {
                trace.setApplicationDiagnosticDataName(aDD.getName());
                validTraces.add(trace);
            }
        }

        return (validTraces.toArray(new StackTrace[] {}));
    }

    @Override
    public void purgeSnapshots(final Map<EntityType, List<Long>> affected, final boolean archivedOnly) throws ServerException {
        if (affected == null || affected.isEmpty()) {
            throw new IllegalArgumentException("affected entities must not be empty");
        }

        final RequestSegmentDataEraser eraser = (new PerfDataPersistor()).getRequestSegmentDataEraser();
        CompletableFuture future;
        if (archivedOnly) {
            future = eraser.eraseArchiveOnly(affected);
        } else {
            future = eraser.eraseAll(configManager.getSnapshotsRetentionPeriod(), affected);
        }
        // Failures surface only as a WARNING log from the future; the caller is never told the
        // purge failed.
        future.exceptionally(exp -> { logger.log(Level.WARNING, "error purging snapshots " + affected.toString(), exp); return null; });
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public boolean checkRequestSegmentDataExists(long requestId, TimeRangeSpecifier timeSpec) {
        PerfDataPersistor query = new PerfDataPersistor();
        return query.getRequestDataRetriever().checkRequestSegmentDataExists(requestId, timeSpec);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public RequestSegmentData[] getRequestSegments(final RequestSegmentDataFilter filter) throws ServerException {
        // Permission is decided from the filter first; the bucketed query runs either way, and its
        // records are checked only when the filter check did not succeed.
        final boolean permissionChecked = checkViewPermsOnAppInRSDFilter(null, filter);
        RequestSegmentData[] result = getRequestSegmentsByTimeBuckets(filter, null);
        if (!permissionChecked)
            checkPermissionsInRSDs(null, result);
        return result;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public RequestSegmentData[] getRequestSegmentsNoPermCheck(final RequestSegmentDataFilter filter) throws ServerException {
        return getRequestSegmentsByTimeBuckets(filter, null);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public ResponseHandle getRSDsByTimeBuckets(EventOwner eventOwner, final RequestSegmentDataFilter filter) throws ServerException {

        // Looks up the owner's account entity through the base class's entity manager; a null
        // owner leaves the account null, which means the request context account.
        final Long acctId = (eventOwner == null) ? null : eventOwnerEntityUtils.getAccount(getEntityManager(), eventOwner).getId();
        final boolean permissionsChecked = checkViewPermsOnAppInRSDFilter(acctId, filter);
        final ResponseHandle responseHandle = new ResponseHandle();
        final RequestSegmentData[] result = getRequestSegmentsByTimeBuckets(filter, responseHandle);
        if (!permissionsChecked)
            checkPermissionsInRSDs(acctId, result);
        responseHandle.setRequestSegmentData(result);

        return responseHandle;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public ResponseHandle getRequestSegmentsByTimeBuckets(final RequestSegmentDataFilter filter) throws ServerException {
        final boolean permissionsChecked = checkViewPermsOnAppInRSDFilter(null, filter);
        final ResponseHandle responseHandle = new ResponseHandle();
        final RequestSegmentData[] result = getRequestSegmentsByTimeBuckets(filter, responseHandle);
        if (!permissionsChecked)
            checkPermissionsInRSDs(null, result);

        responseHandle.setRequestSegmentData(result);
        return responseHandle;
    }

    // Shared query pipeline: validate GUIDs, fetch through the retriever, drop records of excluded
    // BTs, add end-to-end data when enabled, then merge initial stall records. GUID validation
    // runs outside the try, so its exceptions propagate unwrapped while any later failure becomes
    // InternalServerException.
    private RequestSegmentData[] getRequestSegmentsByTimeBuckets(final RequestSegmentDataFilter filter, final ResponseHandle handle) throws ServerException {
        Validation.validateGuids(filter.getGuids());

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("getting Request Snapshots:  filter:  " + filter);
        }

        try {
            RequestSegmentData[] result;

            PerfDataPersistor query = new PerfDataPersistor();
            result = query.getRequestDataRetriever().getRSDsOptimized(filter, handle);

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("getting Request Snapshots for filter: " + filter + "  result size: " + result.length);
            }
            //Removing the RSDs of Excluded BTs
            RequestSegmentData[] requestSegmentDatas = filterRSDsofExcludedBTs(result, filter.getApplicationIds());

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Request Snapshots size after filtering excluded BT's RSDs: " + requestSegmentDatas.length);
            }

            // End-to-end data is loaded only when the configuration enables it and the filter asks
            // for the first segment in the chain.
            if (configManager.loadEndToEndDataEnabled() && filter.isFirstInChain()) {
                populateEndToEndLatenciesForRSDs(requestSegmentDatas, filter);
            }

            // Stall merging runs last, so it sees the already filtered and enriched records.
            requestSegmentDatas = RequestSegmentDataUtil.mergeInitialStallRSDs(requestSegmentDatas);

            logger.log(Level.FINE, "Request Snapshots final result size after merging initial stall RSDs: " + requestSegmentDatas.length);
            return requestSegmentDatas;
        } catch (Exception e) {
            throw new InternalServerException(e);
        }
    }

    // Fills end-to-end latency and user experience on the given records in place, matched by
    // request GUID. If several records share a GUID, the last one put into the map replaces the
    // others, so only that record receives the values.
    private void populateEndToEndLatenciesForRSDs(final RequestSegmentData[] requestSegmentDatas, final RequestSegmentDataFilter filter) {
        if (requestSegmentDatas == null || requestSegmentDatas.length == 0) {
            return;
        }

        String guid;
        Map<String, RequestSegmentData> requestSegmentDataMap = new HashMap<String, RequestSegmentData>();

        for (final RequestSegmentData requestSegmentData : requestSegmentDatas) {
            requestSegmentDataMap.put(requestSegmentData.getRequestGUID(), requestSegmentData);
        }

        Map<String, RequestSegmentDataEndToEndData> guidToE2EDataMap;

        PerfDataPersistor query = new PerfDataPersistor();
        try {
            // A retrieval failure is logged and the records are returned without end-to-end fields
            // instead of failing the whole query.
            guidToE2EDataMap = query.getRequestDataRetriever().getE2EDataForGUIDs(requestSegmentDataMap.keySet(), filter.getRangeSpecifier());
        } catch (InternalServerException ex) {
            if (logger.isLoggable(Level.SEVERE)) {
                logger.severe("Exception: " + ex.getMessage() + " while getting E2E data for GUIDs");
            }
            return;
        }

        if (guidToE2EDataMap == null || guidToE2EDataMap.isEmpty())
            return;

        // GUIDs missing from the query results, null GUID keys and null data entries are skipped,
        // so unmatched end-to-end rows are ignored.
        for (Map.Entry<String, RequestSegmentDataEndToEndData> guidToDataEntry : guidToE2EDataMap.entrySet()) {
            guid = guidToDataEntry.getKey();
            if (guid == null)
                continue;

            RequestSegmentData requestSegmentDataOriginal = requestSegmentDataMap.get(guid);

            if (requestSegmentDataOriginal == null)
                continue;

            RequestSegmentDataEndToEndData e2EData = guidToDataEntry.getValue();

            if (e2EData == null)
                continue;

            long e2ELatency = e2EData.getEndToEndLatency();
            String e2EUserExp = e2EData.getEndToEndUserExperience();

            requestSegmentDataOriginal.setEndToEndUserExperience(e2EUserExp);
            requestSegmentDataOriginal.setEndToEndLatency(e2ELatency);
        }
    }



    // Returns the input array itself when there is nothing to remove: no records, no application
    // ids, or no excluded BTs for those applications. Otherwise builds a new array of the records
    // whose BT id is not excluded, keeping their order.
    private RequestSegmentData[] filterRSDsofExcludedBTs(final RequestSegmentData[] rsds, final long[] appIds) {
        if (ArrayUtils.isEmpty(rsds)) return rsds;

        if (ArrayUtils.isEmpty(appIds)) return rsds;

        final Set<Long> excludedBTIds = btService.getAllExcludedBtIds(appIds);
        logger.log(Level.FINE, "Excluded Bts: [" + excludedBTIds + "]");
        if (excludedBTIds.isEmpty()) return rsds;
        List<RequestSegmentData> filteredList = new ArrayList<>();
        for (final RequestSegmentData rsd : rsds) {
                // E.g. excluded ids {5, 8} and records with BT ids 5, 6, 8, 9 leave the records
                // for 6 and 9.
                if (!excludedBTIds.contains(rsd.getBusinessTransactionId())) {
                    filteredList.add(rsd);
            }
        }
        return filteredList.toArray(new RequestSegmentData[filteredList.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ComponentSnapshots[] getComponentSnapshots(final String guid, final TimeRangeSpecifier rangeSpecifier, final int maxRows) throws ServerException {

        // Validation runs before the filter is built, so a malformed GUID never reaches the
        // retriever.
        Validation.validateGuid(guid);

        RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
        filter.setGuids(guid);
        filter.setNeedProps(false);
        filter.setNeedExitCalls(true);
        filter.setRangeSpecifier(rangeSpecifier);
        filter.setMaxRows(maxRows);

        RequestSegmentData[] snapshots = getRequestSegments(filter);

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("snapshots received for '" + guid + "': " + Arrays.toString(snapshots));
        }

        ComponentSnapshotBuilder snapshotBuilder = new ComponentSnapshotBuilder(snapshots);

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("builder for '" + guid + "' :" + snapshotBuilder);
        }

        return snapshotBuilder.getComponentSnapshots();
    }

    @Override
    public void onUpdate(PolicyTemplate policy) {
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public int addRequestCommentBatchSingleCommentTRS(final long[] requestIds, final String[] requestGuids, final UserComment comment, final TimeRangeSpecifier rangeSpecifier) throws ServerException {
        checkPermission(new EntityDefinition(EntityType.ACCOUNT, _getCurrentAccountId()), PermissionAction.CREATE_APPLICATIONS, true);

        if (ArrayUtils.isEmpty(requestIds) || comment == null) {
            return 0;
        }

        // A length mismatch is rejected before any request is archived, so nothing is written for
        // a malformed batch.
        if (ArrayUtils.isEmpty(requestGuids) || requestGuids.length != requestIds.length) {
            throw new IllegalArgumentException("requestGuids must be the same length as requestIds");
        }

        // Each pair is archived and commented on its own without a shared transaction, so a
        // failure partway leaves earlier requests already archived and commented.
        int pos = 0;
        for (long requestId : requestIds) {
            addSingleRequestCommentTRS(requestId, requestGuids[pos], comment, rangeSpecifier);
            pos++;
        }

        return pos;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public UserComment addRequestCommentTRS(final long requestId, final String requestGuid, final UserComment comment, final TimeRangeSpecifier rangeSpecifier) throws ServerException {
        return addSingleRequestCommentTRS(requestId, requestGuid, comment, rangeSpecifier);
    }

    // Archiving comes first; if it throws, no comment is created for that request.
    private UserComment addSingleRequestCommentTRS(long requestId, String requestGuid, UserComment comment, TimeRangeSpecifier rangeSpecifier) throws ServerException {
        archiveRequest(requestGuid);
        return userCommentManager.createRequestUserCommentTRS(requestId, comment, rangeSpecifier);
    }

    // Archives every record found for the GUID and then marks its parent-snapshot mapping as
    // archived. An empty or null GUID throws java.lang.IllegalStateException, not the API's
    // argument exception.
    private void archiveRequest(String guid) throws ServerException {
        if (StringUtils.isEmpty(guid)) {
            throw new IllegalStateException("Illegal Request ID during attempt to archive Request Data");
        }
        PerfDataPersistor qhelper = new PerfDataPersistor();
        // One GUID can map to several segment ids; all of them are archived together.
        long[] reqIds = qhelper.getRequestDataRetriever().getIdsFromGuids(new String[]{guid});
        qhelper.getRequestDataInserter().archiveRequests(reqIds);

        // Mark the parent snapshot mappings for this guid as archived as well
        federationSegmentReferenceItemDao.archiveParentSnapshotToRsdGuiMapping(guid);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void deleteRequestByIds(long[] requestIds) throws ServerException {
        // The permission check targets the application entity type with no specific id, and a
        // false result becomes PermissionException; no range specifier is passed on to the delete.
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION);

        boolean hasPermission = checkPermission(entityDefinition, PermissionAction.DELETE_RSD, false);
        if (!hasPermission){
            throw new PermissionException("Current user does not have access to method deleteRequestByIds");
        }
        deleteRequestByIdsTRSInternal(requestIds, null);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void deleteRequestByIdsTRS(long[] requestIds, TimeRangeSpecifier rangeSpecifier) throws ServerException {
        // Same type-level DELETE_RSD check as deleteRequestByIds, but the given time range is
        // forwarded.
        EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION);

        boolean hasPermission = checkPermission(entityDefinition, PermissionAction.DELETE_RSD, false);
        if (!hasPermission){
            throw new PermissionException("Current user does not have access to method deleteRequestByIdsTRS");
        }
        deleteRequestByIdsTRSInternal(requestIds, rangeSpecifier);
    }

    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    void deleteRequestByIdsTRSInternal(long[] requestIds, TimeRangeSpecifier rangeSpecifier)
            throws ServerException {
        if (ArrayUtils.isEmpty(requestIds))
            return;

        userCommentManager.deleteRequestUserCommentsTRS(requestIds, rangeSpecifier);
        // Records are stored in the same positions as their ids, so requests[i] belongs to
        // requestIds[i] for the purger.
        RequestSegmentData[] requests = new RequestSegmentData[requestIds.length];
        int pos = 0;

        for (long reqId : requestIds) {
            requests[pos] = getRequestSegmentDataById(reqId, rangeSpecifier);
            pos++;
        }

        new PerfDataPersistor().getRequestDataPurger().deleteRequestDataByIds(requestIds, requests);
    }

    // Copies the map keys into a TreeSet ordered by MethodDetail's natural ordering; keys that
    // compare as equal collapse into one entry.
    private TreeSet<MethodDetail> createSortedMethodSet(Map<MethodDetail, MethodDetail> map) {
        TreeSet<MethodDetail> sortedSet = new TreeSet<>();
        for (MethodDetail single : map.keySet()) {
            sortedSet.add(single);
        }
        return sortedSet;
    }

    // Same as createSortedMethodSet, for SQL details ordered by SQLDetail's natural ordering.
    private TreeSet<SQLDetail> createSortedSQLSet(Map<SQLDetail, SQLDetail> map) {
        TreeSet<SQLDetail> sortedSet = new TreeSet<>();
        for (SQLDetail single : map.keySet()) {
            sortedSet.add(single);
        }
        return sortedSet;
    }

    // Fetches the deep-dive records of one GUID through the permission-checked query, then
    // collects their call-graph methods and/or SQL calls into the given maps; a null map turns
    // that kind of collection off.
    private void getSnapshotMethodAndSQLDetails(String snapshotGUID, Map<MethodDetail, MethodDetail> methodSet, Map<SQLDetail, SQLDetail> sqlSet, TimeRangeSpecifier timeSpec) throws ServerException {

        RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
        filter.setGuids(snapshotGUID);
        filter.setNeedProps(false);
        filter.setNeedExitCalls(true);
        filter.setRangeSpecifier(timeSpec);
        filter.setHasDeepDiveData(true);

        RequestSegmentData[] snapshots = getRequestSegments(filter);

        getSnapshotMethodAndSQLDetailsFromRSDs(snapshots, methodSet, sqlSet, timeSpec);
    }

    // Refetches each listed record by id to get its full call graph, then walks it from the root
    // into the maps. Stall records that carry a stall dump are skipped; any other record lacking
    // deep-dive data, snapshot data, a call graph or a root throws IllegalStateException and
    // aborts the whole collection.
    public void getSnapshotMethodAndSQLDetailsFromRSDs(RequestSegmentData[] snapshots, Map<MethodDetail, MethodDetail> methodSet, Map<SQLDetail, SQLDetail> sqlSet, TimeRangeSpecifier timeSpec) throws ServerException {
        for (RequestSegmentData miniSnap : snapshots) {
            //skip stall records that carry a stall dump instead of a parsed call graph,
            //as diffing them would give incorrect output
            final boolean isStallDumpData;
            // The record is processed when it is not a stall, or when it is a stall with an empty
            // dump; the assignment in the second test runs only for stall records.
            if (!RequestUserExperience.STALL.name().equals(miniSnap.getUserExperience())
                    || !(isStallDumpData = StringUtils.isNotEmpty(miniSnap.getStallDump()))) {
                // The refetch goes through the permission-checked lookup, so callers passing
                // records directly still need view access to each record's application.
                RequestSegmentData snapshot = getRequestSegmentDataById(miniSnap.getId(), timeSpec);
                if (!snapshot.isHasDeepDiveData()) {
                    throw new IllegalStateException("Cannot compare call graph when there is no call graph data in a request");
                }
                if (snapshot.getSnapshotData() == null) {
                    throw new IllegalStateException("Cannot compare call graph when there is no call graph data in a request");
                }
                if (snapshot.getSnapshotData().getCallGraph() == null) {
                    throw new IllegalStateException("Cannot compare call graph when there is no call graph data in a request");
                }
                if (snapshot.getSnapshotData().getCallGraph().getRoot() == null) {
                    throw new IllegalStateException("Cannot compare call graph when there is no root element on the call graph");
                }

                CallElement method = snapshot.getSnapshotData().getCallGraph().getRoot();
                // The tier, node and local start time of the full record are passed down to tag
                // every method and SQL entry found under this root.
                addMethodToSet(snapshot.getLocalStartTime(), snapshot.getApplicationComponentId(), snapshot.getApplicationComponentNodeId(), method, methodSet, sqlSet, miniSnap.getId());
            }
        }
    }

    // Turns a call element's inclusive times into self times by subtracting each direct child's
    // real, CPU, block and wait time, and changes the element in place. E.g. a 100 ms method with
    // children of 30 ms and 20 ms keeps 50 ms.
    private CallElement adjustCallElement(CallElement method) {

        int realTime = method.getTimeSpentInMilliSec();
        long cpuTime = method.getCpuTime();
        long blockTime = method.getBlockTime();
        long waitTime = method.getWaitTime();

        CallElement[] children = method.getChildren();
        if (children == null) {
            children = new CallElement[0];
        }
        for (CallElement child : children) {
            realTime = realTime - child.getTimeSpentInMilliSec();
            cpuTime = cpuTime - child.getCpuTime();
            blockTime = blockTime - child.getBlockTime();
            waitTime = waitTime - child.getWaitTime();
        }

        method.setTimeSpentInMilliSec(realTime);
        method.setCpuTime(cpuTime);
        method.setBlockTime(blockTime);
        method.setWaitTime(waitTime);

        return method;
    }

    // Depth-first walk that records a MethodDetail for each call element and an SQLDetail for each
    // database exit call. The map is used as a canonicalizing set: an equal key already present
    // absorbs the new entry, so repeated methods and statements add up across the walk and across
    // snapshots.
    private void addMethodToSet(long localTime, long tierId, long nodeId, CallElement method, Map<MethodDetail, MethodDetail> methodSet, Map<SQLDetail, SQLDetail> sqlSet, long requestSegmentDataId) {
        if (method == null) {
            return;
        }
        if (methodSet != null) {
            MethodDetail result = new MethodDetail();
            result.setCallCount(1);
            // The parent is adjusted before recursion reaches its children, so it subtracts their
            // still-inclusive times; adjusting children first would subtract self times and
            // overstate the parent.
            result.setCallElement(adjustCallElement(method));
            result.setNodeId(nodeId);
            result.setTierId(tierId);
            result.setTimeChange(method.getTimeSpentInMilliSec());
            result.setRequestSegmentDataIds(new long[]{requestSegmentDataId});
            // Equality and hashing of MethodDetail decide what counts as the same method; on a
            // match the stored entry's count rises by one and all four times are summed into its
            // call element.
            MethodDetail dup = methodSet.get(result);
            if (dup == null) {
                methodSet.put(result, result);
            } else {
                dup.setCallCount(dup.getCallCount() + 1);
                dup.getCallElement().setTimeSpentInMilliSec(dup.getCallElement().getTimeSpentInMilliSec() + result.getCallElement().getTimeSpentInMilliSec());
                dup.getCallElement().setCpuTime(dup.getCallElement().getCpuTime() + result.getCallElement().getCpuTime());
                dup.getCallElement().setBlockTime(dup.getCallElement().getBlockTime() + result.getCallElement().getBlockTime());
                dup.getCallElement().setWaitTime(dup.getCallElement().getWaitTime() + result.getCallElement().getWaitTime());
                // The time change of a merged entry tracks the summed real time; e.g. two hits of
                // 40 ms and 25 ms leave a count of 2 and 65 ms.
                dup.setTimeChange(dup.getCallElement().getTimeSpentInMilliSec());
                // Segment ids are appended so the merged entry lists every record that
                // contributed, duplicates included.
                dup.setRequestSegmentDataIds(ArrayUtils.addAll(dup.getRequestSegmentDataIds(), result.getRequestSegmentDataIds()));
            }
        }
        if (sqlSet != null) {
            SnapshotExitCall[] exitCalls = method.getExitCalls();
            if (exitCalls == null) {
                exitCalls = new SnapshotExitCall[0];
            }
            for (SnapshotExitCall exit : exitCalls) {
                TransactionExitPointCall exitPointCall = exit.getExitPointCall();
                String exitPointType;
                // Custom exit points are always taken; otherwise only JDBC and ADODOTNET exit
                // types count as SQL. The type is read only when the call is not custom, thanks to
                // short-circuit evaluation.
                if (exitPointCall.isCustomExitPoint() || (exitPointType = exitPointCall.getExitPointType()).equals(TransactionExitPointType.JDBC.name()) || exitPointType.equals(TransactionExitPointType.ADODOTNET.name())) {
                    SQLStatementDetails details = new SQLStatementDetails();
                    details.setExecutionTime(exit.getTimeTakenInMillis());
                    details.setSqlStatement(exit.getDetailString());
                    // A missing statement text becomes an empty string so SQL entries can still be
                    // compared and hashed.
                    if (details.getSqlStatement() == null) {
                        details.setSqlStatement("");
                    }
                    boolean hasNull = false;
                    // QUERY is the default type, kept when the properties are missing, contain a
                    // null entry, or have no "Query Type" pair.
                    details.setStatementType(SQLStatementType.QUERY);
                    NameValuePair[] pairs = exit.getProperties();
                    if (pairs != null) {
                        for (NameValuePair pair : pairs) {
                            if (pair == null) {
                                hasNull = true;
                                logger.info("Found null name value pair in exit call object: " + method.getName());
                                break;
                            }
                        }
                    } else {
                        hasNull = true;
                        logger.info("Failed to find any name value pairs in exit call object: " + method.getName());
                    }
                    NameValuePair sqlPair = null;
                    if (!hasNull) {
                        sqlPair = NameValuePair.getByName(pairs, "Query Type");
                        if (sqlPair == null) {
                            hasNull = true;
                            logger.info("Failed to find SQL TYPE in exit call object: " + method.getName());
                        }
                    }
                    if (!hasNull) {
                        details.setStatementType(convertAgentSQLTypeToOtherType(sqlPair.getValue()));
                    }
                    // Timestamps come from the snapshot's local start time, not from the exit call
                    // itself.
                    details.setTimeStamp(new Date(localTime));

                    SQLDetail sql = new SQLDetail();
                    sql.setCallCount(exit.getCount());
                    // A destination tier that cannot be read as a number is stored as 0.
                    Long toTier = AEntity.getLongValue(exit.getToComponentId());
                    if (toTier == null) {
                        sql.setToTier(0l);
                    } else {
                        sql.setToTier(toTier);
                    }
                    sql.setSqlStatement(details);
                    // A new entry takes its count from the exit call; a matching entry adds one to
                    // its count and sums the execution time.
                    SQLDetail dup = sqlSet.get(sql);
                    if (dup == null) {
                        sqlSet.put(sql, sql);
                    } else {
                        dup.setCallCount(dup.getCallCount() + 1);
                        dup.getSqlStatement().setExecutionTime(dup.getSqlStatement().getExecutionTime() + sql.getSqlStatement().getExecutionTime());
                    }
                }
            }
        }
        // Children are walked after this element's own method and SQL entries are recorded; a null
        // child array is treated as empty.
        CallElement[] children = method.getChildren();
        if (children == null) {
            children = new CallElement[0];
        }
        for (CallElement child : children) {
            addMethodToSet(localTime, tierId, nodeId, child, methodSet, sqlSet, requestSegmentDataId);
        }
    }

    // Statement-type labels as they appear in the "Query Type" exit-call property; comparison is
    // exact and case-sensitive.
    public static final String SQL_DELETE = "Delete";
    public static final String SQL_INSERT = "Insert";
    public static final String SQL_QUERY = "Query";
    public static final String SQL_UPDATE = "Update";
    public static final String DDL = "DDL";
    public static final String OTHER = "Other";
    public static final String STORED_PROC = "Stored Procedure";

    // Maps a statement-type label to SQLStatementType; "Stored Procedure" maps to CALLABLE, while
    // "Other" and any unrecognized label map to QUERY.
    private SQLStatementType convertAgentSQLTypeToOtherType(String typeString) {
        if (typeString.equals(SQL_DELETE)) {
            return SQLStatementType.DELETE;
        }
        if (typeString.equals(SQL_INSERT)) {
            return SQLStatementType.INSERT;
        }
        if (typeString.equals(SQL_QUERY)) {
            return SQLStatementType.QUERY;
        }
        if (typeString.equals(SQL_UPDATE)) {
            return SQLStatementType.UPDATE;
        }
        if (typeString.equals(STORED_PROC)) {
            return SQLStatementType.CALLABLE;
        }
        if (typeString.equals(DDL)) {
            return SQLStatementType.DDL;
        }
        if (typeString.equals(OTHER)) {
            return SQLStatementType.QUERY;
        }
        return SQLStatementType.QUERY;
    }

    // Returns up to limit entries in descending natural order, with a limit of 0 meaning all
    // entries. E.g. a set of five with limit 3 returns the three highest; if limit exceeds the set
    // size, the remaining slots stay null.
    private MethodDetail[] convertSetToOrderedArrayMethod(TreeSet<MethodDetail> set, int limit) {
        if (limit == 0) {
            limit = set.size();
        }
        MethodDetail[] result = new MethodDetail[limit];
        int pos = 0;
        Iterator<MethodDetail> iter = set.descendingIterator();
        while (iter.hasNext()) {
            result[pos] = iter.next();
            pos++;
            if (pos >= limit) {
                break;
            }
        }
        return result;
    }

    // SQL counterpart of convertSetToOrderedArrayMethod, with the same limit and ordering rules.
    private SQLDetail[] convertSetToOrderedArraySQL(TreeSet<SQLDetail> set, int limit) {
        if (limit == 0) {
            limit = set.size();
        }
        SQLDetail[] result = new SQLDetail[limit];
        int pos = 0;
        Iterator<SQLDetail> iter = set.descendingIterator();
        while (iter.hasNext()) {
            result[pos] = iter.next();
            pos++;
            if (pos >= limit) {
                break;
            }
        }
        return result;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public CompareResult compareSnapshots(String requestGUID1, String requestGUID2, int minDifferenceInMilliSecs, TimeRangeSpecifier timeSpec) throws ServerException {
        Validation.validateGuids(requestGUID1, requestGUID2);

        HashMap<MethodDetail, MethodDetail> methods1 = new HashMap<>();
        HashMap<MethodDetail, MethodDetail> methods2 = new HashMap<>();
        // Passing null for the SQL map collects methods only; each map merges all segments of its
        // GUID.
        getSnapshotMethodAndSQLDetails(requestGUID1, methods1, null, timeSpec);
        getSnapshotMethodAndSQLDetails(requestGUID2, methods2, null, timeSpec);
        TreeSet<MethodDetail> expensive1 = new TreeSet<>();
        TreeSet<MethodDetail> expensive2 = new TreeSet<>();
        TreeSet<MethodDetail> only1 = new TreeSet<>();
        TreeSet<MethodDetail> only2 = new TreeSet<>();

        for (MethodDetail method1 : methods1.keySet()) {
            if (methods2.get(method1) == null) {
                if (method1.getCallElement().getTimeSpentInMilliSec() >= minDifferenceInMilliSecs) {
                    only1.add(method1);
                }
            } else {
                MethodDetail method2 = methods2.get(method1);
                // E.g. with a threshold of 10, times 50 and 20 give diff 30, so method1 joins
                // expensive1 with a time change of -30; times 20 and 50 give diff -30, so method2
                // joins expensive2 with a time change of 30.
                int diff = method1.getCallElement().getTimeSpentInMilliSec() - method2.getCallElement().getTimeSpentInMilliSec();
                if (diff >= minDifferenceInMilliSecs) {
                    method1.setTimeChange(-1 * diff);
                    expensive1.add(method1);
                }
                // With a threshold of 0, a diff of 0 meets both tests and the method enters both
                // expensive sets.
                if (diff <= (-1 * minDifferenceInMilliSecs)) {
                    method2.setTimeChange(-1 * diff);
                    expensive2.add(method2);
                }
            }
        }

        // This second pass only finds methods unique to the second GUID; shared methods were
        // already handled in the first loop.
        for (MethodDetail method2 : methods2.keySet()) {
            if (methods1.get(method2) == null) {
                if (method2.getCallElement().getTimeSpentInMilliSec() >= minDifferenceInMilliSecs) {
                    only2.add(method2);
                }
            }
        }
        CompareResult result = new CompareResult();
        result.setExpensiveInGUID1(convertSetToOrderedArrayMethod(expensive1, 0)); //a limit of 0 returns all entries
        result.setExpensiveInGUID2(convertSetToOrderedArrayMethod(expensive2, 0));
        result.setExpensiveandOnlyInGUID1(convertSetToOrderedArrayMethod(only1, 0));
        result.setExpensiveandOnlyInGUID2(convertSetToOrderedArrayMethod(only2, 0));
        return result;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public MethodDetail[] getMostExpensiveMethodsFromSnapshots(String[] requestGUIDs, int limit, TimeRangeSpecifier timeSpec) throws ServerException {
        Validation.validateGuids(requestGUIDs);

        HashMap<MethodDetail, MethodDetail> methods = new HashMap<>();

        for (String guid : requestGUIDs) {
            getSnapshotMethodAndSQLDetails(guid, methods, null, timeSpec);
        }

        return convertSetToOrderedArrayMethod(createSortedMethodSet(methods), limit);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public MethodDetail[] getMostExpensiveMethodsFromRSDs(RequestSegmentData[] snapshots, int limit, TimeRangeSpecifier timeSpec) throws ServerException {
        HashMap<MethodDetail, MethodDetail> methods = new HashMap<>();
        getSnapshotMethodAndSQLDetailsFromRSDs(snapshots, methods, null, timeSpec);
        return convertSetToOrderedArrayMethod(createSortedMethodSet(methods), limit);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public SQLDetail[] getMostExpensiveSQL(String[] requestGUIDs, int limit, TimeRangeSpecifier timeSpec) throws ServerException {
        Validation.validateGuids(requestGUIDs);
        HashMap<SQLDetail, SQLDetail> sqlCalls = new HashMap<>();

        for (String guid : requestGUIDs) {
            getSnapshotMethodAndSQLDetails(guid, null, sqlCalls, timeSpec);
        }

        return convertSetToOrderedArraySQL(createSortedSQLSet(sqlCalls), limit);
    }

    /**
     * @param filter timerangespecifier + appids
     * @return NameValuePair[][]
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public NameValuePair[][] getExitCallNetworkProperties(RequestSegmentDataFilter filter) throws ServerException {
        // Parses the network-property value of each exit call of the matching records into one row
        // per flow. Flows are separated by '|', stats by ',' and key from value by '-'; e.g.
        // "a-1,b-2|c-3" adds the rows [(a,1),(b,2)] and [(c,3)]. Returns null when no exit call
        // has the property.
        String NETWORK_SNAP_PROPERTIES = "NetworkSnapshotProperties";
        RequestSegmentData[] rsds = getRequestSegments(filter);
        NameValuePair[][] networkPropertiesArray = null;
        for (RequestSegmentData requestSegmentData : rsds) {
            for (SnapshotExitCall snapshotExitCall : requestSegmentData.getSnapshotExitCalls()) {
                NameValuePair networkNVP = NameValuePair.getByName(snapshotExitCall.getProperties(), NETWORK_SNAP_PROPERTIES);
                if (networkNVP != null) {
                    String snapshotPropertyString = networkNVP.getValue();
                    String[] flows = snapshotPropertyString.split("\\|");

                    // The array grows by one empty row per flow, and new rows start at the
                    // previous length, so rows from earlier exit calls stay in place.
                    int flowNumber = (networkPropertiesArray == null) ? 0 : networkPropertiesArray.length;
                    networkPropertiesArray = (NameValuePair[][]) ArrayUtils.addAll(networkPropertiesArray, new NameValuePair[flows.length][]);

                    for (String flow : flows) {
                        String[] stats = flow.split(",");
                        int statsRecordPosition = 0;
                        NameValuePair[] statsRecord = new NameValuePair[stats.length];
                        for (String property : stats) {
                            // A stat without exactly one '-' is skipped without advancing the
                            // position, so valid pairs fill the row from the front and unused
                            // slots stay null at its end.
                            String[] kv = property.split("-");
                            if (kv.length == 2) {
                                statsRecord[statsRecordPosition++] = new NameValuePair(kv[0], kv[1]);
                            }
                        }
                        networkPropertiesArray[flowNumber++] = statsRecord;
                    }

                }
            }
        }
        return networkPropertiesArray;
    }


}
