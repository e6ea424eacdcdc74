/*
 * Manages process snapshots and the on-demand requests that ask for them to be captured. Snapshot
 * reads, archiving and purging go through a new PerfDataPersistor on each call. Request rows are
 * ProcessSnapshotRequestEntity records handled with JPA: collectOnDemandProcessSnapshotsForNodes
 * writes one row per node, getProcessSnapshotRequests returns rows newer than a timestamp for a
 * node, and rows are removed by id or by age. A static flag shared by every bean instance in the
 * JVM is set on the first collect call, and until then request lookups return null and the expiry
 * purge does nothing. Comments on snapshots are kept in step through the user comment manager.
 */
package com.fenvetra.ee.controller.beans.agent.request.processsnapshot;

import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UserComment;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotDataSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ProcessSnapshotNodeRequest;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ProcessSnapshotRequest;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IProcessSnapshotManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataPersistor;
import com.fenvetra.ee.controller.beans.manage.IUserCommentManagerInternal;
import com.fenvetra.ee.controller.entity.ProcessSnapshotRequestEntity;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;

@Stateless
@Local(value = { IProcessSnapshotManager.class, IProcessSnapshotManagerInternal.class })
@Interceptors(GuiceInterceptor.class)
public class ProcessSnapshotManagerBean extends AControllerSessionBean implements IProcessSnapshotManagerInternal {

    private static Logger logger = Logger.getLogger(ProcessSnapshotManagerBean.class.getName());

    @EJB
    private IUserCommentManagerInternal userCommentManager;

    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;

    // Rows come back as Object[] of id, captureTime and timestamp in that order, which
    // getProcessSnapshotRequests reads by index. Strict greater-than means a caller passing the
    // last timestamp it saw gets only newer rows.
    private static final String FIND_PROC_SNAP_REQUESTS_FOR_NODE =
            "select e.id, e.captureTime, e.timestamp from ProcessSnapshotRequestEntity e where e.timestamp > :currentTS and e.applicationComponentNode.id = :nodeId order by e.id";

    // Sorted newest first, so with one result allowed the single row is the node's latest request
    // timestamp.
    private static final String FIND_LATEST_PROC_SNAP_REQUESTS_FOR_NODE =
                    "select e.timestamp from ProcessSnapshotRequestEntity e where e.applicationComponentNode.id = :nodeId order by e.timestamp desc";

    // Bulk JPQL delete that runs directly against the database across all nodes, so entities
    // already loaded in the persistence context are not updated.
    private static final String DELETE_EXPIRED_PROC_SNAP_REQUESTS =
            "delete from ProcessSnapshotRequestEntity e where e.timestamp < :expiryTimestamp";

    // Static and volatile, so a write from any bean instance is seen by all instances in the JVM.
    // Nothing here resets it to false, and it is not stored, so a new JVM starts with it false
    // until the next collect call.
    private static volatile boolean isProcessSnapshotFeatureInitialized;

    // Archives the snapshot first, then creates the comment through the user comment manager and
    // returns that manager's result.
    private UserComment addProcSnapCommentTRS(long snapshotId, UserComment comment, TimeRangeSpecifier rangeSpecifier)
            throws ServerException {
        archiveSnapshot(snapshotId);
        return userCommentManager.createProcSnapUserCommentTRS(snapshotId, comment, rangeSpecifier);
    }

    private void archiveSnapshot(long snapshotId) throws ServerException {
        PerfDataPersistor qhelper = new PerfDataPersistor();
        // A one-element array is passed because archiveProcSnaps takes a batch of ids.
        qhelper.getProcessSnapshotDataInserter().archiveProcSnaps(new long[]{ snapshotId });
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public ProcessSnapshotDataSummary[] getProcessSnapshots(ProcessSnapshotFilter filter) throws ServerException {

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("getting Process Snapshots:  filter:  " + filter);
        }

        ProcessSnapshotDataSummary[] result;
        PerfDataPersistor query = new PerfDataPersistor();
        // Any exception from the retriever is wrapped in InternalServerException that names the
        // filter. NOT_SUPPORTED runs the read outside any caller transaction.
        try {
            result = query.getProcessSnapshotDataRetriever().getProcessSnapshots(filter);

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("getting process snapshots for filter: " + filter + "  result size: " + result.length);
            }

        } catch (Exception e) {
            throw new InternalServerException(
                    "Unexpected exception occurred when getting process snapshot summaries by filter: " + filter, e);
        }

        return result;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteExpiredProcSnapRequests(long expiryTime) throws ServerException {
        // Runs only after the feature flag is set, inside the caller's transaction or a new one.
        // Only rows with a timestamp strictly below expiryTime go: a cutoff of 913,600,000 keeps a
        // row stamped 913,600,000 and removes one stamped 913,599,999.
        if (!isProcessSnapshotFeatureInitialized) {
            return;
        }

        EntityManager entityManager = getEntityManager();
        Query query = entityManager.createQuery(DELETE_EXPIRED_PROC_SNAP_REQUESTS);
        query.setParameter("expiryTimestamp", expiryTime);
        query.executeUpdate();
    }

    @Override
    public void collectOnDemandProcessSnapshotsForNodes(ProcessSnapshotRequest processSnapshotRequest)
            throws ServerException, ObjectNotFoundException, IllegalOperationException {

        // Checking before writing avoids a volatile write on every call; once true, the flag stays
        // true.
        if (!isProcessSnapshotFeatureInitialized) {
            isProcessSnapshotFeatureInitialized = true;
        }

        // Every node gets its own row with the same capture time. The clock is read per node, so
        // rows from one call can carry different millisecond timestamps.
        for (long nodeId : processSnapshotRequest.getNodeIds()) {
            ProcessSnapshotRequestEntity procSnapConfigEntity = new ProcessSnapshotRequestEntity();
            procSnapConfigEntity.setCaptureTime(processSnapshotRequest.getCaptureTimeInSeconds());
            procSnapConfigEntity.setApplicationComponentNode(nodeId, getEntityManager());
            procSnapConfigEntity.setTimestamp(System.currentTimeMillis());
            getEntityManager().persist(procSnapConfigEntity);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public ProcessSnapshotNodeRequest[] getProcessSnapshotRequests(long componentNodeId, long processSnapshotRequestsTimeStamp) {

        // the feature is initialized once the first requests are added
        if (!isProcessSnapshotFeatureInitialized) {
            // Null, not an empty array, signals nothing to send, both here and when the query
            // finds no rows.
            return null;
        }

        EntityManager entityManager = getEntityManager();
        Query query =
                entityManager.createQuery(FIND_PROC_SNAP_REQUESTS_FOR_NODE);
        query.setParameter("nodeId", componentNodeId);
        query.setParameter("currentTS", processSnapshotRequestsTimeStamp);

        List<Object[]> snapRequestList = query.getResultList();

        int counter = 0;
        int size = snapRequestList.size();
        if (size == 0) {
            return null;
        }

        ProcessSnapshotNodeRequest[] procSnapNodeRequests = new ProcessSnapshotNodeRequest[size];
        List<Long> idList = new ArrayList<Long>(size);

        for (Object[] snapRequest : snapRequestList) {
            // Casts follow the select list: id and timestamp are Long and captureTime is Integer.
            // The node id comes from the argument, because the query already filters on it.
            long id = (Long) snapRequest[0];
            procSnapNodeRequests[counter] = new ProcessSnapshotNodeRequest();
            procSnapNodeRequests[counter].setCaptureTimeInSeconds((Integer) snapRequest[1]);
            procSnapNodeRequests[counter].setId(id);
            procSnapNodeRequests[counter].setNodeId(componentNodeId);
            procSnapNodeRequests[counter].setTimestamp((Long) snapRequest[2]);
            idList.add(id);
            counter++;
        }

        return procSnapNodeRequests;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Long getLatestProcessSnapshotRequestTimestamp(long componentNodeId) {

        EntityManager entityManager = getEntityManager();
        Query query =
                entityManager.createQuery(FIND_LATEST_PROC_SNAP_REQUESTS_FOR_NODE);
        query.setParameter("nodeId", componentNodeId);
        query.setMaxResults(1);
        // COMMIT flush mode keeps the query from flushing pending changes first, so rows persisted
        // but not yet flushed in the current transaction may not be seen.
        query.setFlushMode(FlushModeType.COMMIT);

        // single selected column, so each result row is the timestamp itself
        List<Long> snapRequestList = query.getResultList();

        Long latestTimestamp = 0L;
        // Takes only the first element and stops; with no rows, latestTimestamp stays 0.
        for (Long snapRequest : snapRequestList) {
            latestTimestamp = snapRequest;
            break;
        }

        return latestTimestamp;

    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteProcSnapRequestsById(long[] procSnapRequestIds) throws ServerException {
        try {
            // Any failure is logged at SEVERE and not rethrown, so the declared ServerException is
            // never raised from this method.
            deleteEntitiesHelper.deleteEntities(ProcessSnapshotRequestEntity.class,
                    ArrayUtils.primitiveArrayToList(procSnapRequestIds), getEntityManager());
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public boolean checkProcessSnapshotExists(long snapshotId, TimeRangeSpecifier timeSpec) throws ServerException {

        PerfDataPersistor query = new PerfDataPersistor();
        // Delegates straight to the retriever, with no exception wrapping.
        return query.getProcessSnapshotDataRetriever().checkProcSnapDataExists(snapshotId, timeSpec);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public void deleteProcessSnapshotByIds(long[] snapshotIds) throws ServerException {
        // Null or empty input returns before any lookup or permission check.
        if (org.apache.commons.lang.ArrayUtils.isEmpty(snapshotIds)) {
            return;
        }

        // ensure all snapshots are of same application
        long applicationIdForComparison = -1;
        TimeRangeSpecifier timeSpec = null;
        for (long snapshotId : snapshotIds) {
            ProcessSnapshotData processSnapshotData = getProcessSnapshotDataByIdInternal(snapshotId, timeSpec);
            long appId = processSnapshotData.getProcessSnapshotDataSummary().getApplicationId();
            if (applicationIdForComparison == -1) {
                applicationIdForComparison = appId;
            } else {
                if (applicationIdForComparison != appId) {
                    throw new InternalServerException("Attempting to delete multiple process-snapshots of different applications");
                }
            }
        }

        // The permission check comes after all lookups and before any deletion, so a caller
        // without MANAGE_PROCESS_SNAPSHOT on that application removes nothing.
        permissionManager.checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationIdForComparison),
                PermissionAction.MANAGE_PROCESS_SNAPSHOT, true);

        PerfDataPersistor qhelper = new PerfDataPersistor();

        // Comments are removed before the snapshot data, and both steps use the full id array.
        userCommentManager.deleteProcSnapUserCommentsTRS(snapshotIds, null);

        qhelper.getProcessSnapshotDataPurger().deleteProcessSnapshotsByIds(snapshotIds);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public int archiveSnapshots(long[] snapshotIds, UserComment comment, TimeRangeSpecifier rangeSpecifier)
            throws ServerException {
        // A null id array or comment, or an empty array, returns 0 without doing anything.
        if (null == snapshotIds || null == comment) {
            return 0;
        }

        if (snapshotIds.length == 0) {
            return 0;
        }

        // Each id is archived and then commented, in order, within one REQUIRED transaction. A
        // failure on any id propagates, so no count is returned. Three ids give three
        // archive-and-comment calls and a result of 3.
        for (int pos = 0; pos < snapshotIds.length; pos++) {
            addProcSnapCommentTRS(snapshotIds[pos], comment, rangeSpecifier);
        }

        return snapshotIds.length;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public ProcessSnapshotData getProcessSnapshotDataByGuid(String guid, TimeRangeSpecifier rangeSpecifier) throws ServerException {

        ProcessSnapshotData result = null;

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("getting Full Process Snapshots: snap GUID: " + guid);
        }

        PerfDataPersistor query = new PerfDataPersistor();
        // Any retriever exception becomes InternalServerException carrying the GUID; a null from
        // the retriever is returned as is.
        try {
            result = query.getProcessSnapshotDataRetriever().getProcSnapDataByGuid(guid, rangeSpecifier);
        } catch (Exception e) {
            throw new InternalServerException("Unexpected exception occurred when getting txn snapshot by guid: " + guid, e);
        }
        return result;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public ProcessSnapshotData getProcessSnapshotDataById(long snapshotId, TimeRangeSpecifier timeSpec) throws ServerException {
        // deleteProcessSnapshotByIds also calls the private form directly, and that form narrows
        // the declared exception to InternalServerException.
        return getProcessSnapshotDataByIdInternal(snapshotId, timeSpec);
    }

    private ProcessSnapshotData getProcessSnapshotDataByIdInternal(long snapshotId, TimeRangeSpecifier timeSpec) throws InternalServerException {
        ProcessSnapshotData result = null;

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("getting Full Process Snapshots: snap ID: " + snapshotId);
        }

        PerfDataPersistor query = new PerfDataPersistor();
        try {
            result = query.getProcessSnapshotDataRetriever().getProcSnapDataById(snapshotId, timeSpec);
        } catch (Exception e) {
            throw new InternalServerException("Unexpected exception occurred when getting txn snapshot by id: " + snapshotId, e);
        }
        return result;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void onUpdate(PolicyTemplate policy) {
        // do nothing
    }
}
