/*
 * Serves reads, deletes and archiving of machine snapshots. Reads go through the retriever of a
 * new PerfDataPersistor and run without a transaction. MachineSnapshotManagerUtil then converts
 * the agent protobuf messages into DTOs. Before listing, the filter's machine ids are either
 * filled in from the application's machines or checked against them. Delete and archive run in a
 * REQUIRED transaction. Each first checks the MANAGE_MACHINE_SNAPSHOT permission on the current
 * account, then calls the persistor's purger or inserter.
 */
package com.fenvetra.ee.controller.beans.agent.request.machinesnapshot;

import com.appdynamics.agent.api.AgentAPI;
import com.appdynamics.controller.mds.auth.AccountEntityLoader;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MachineSnapshotData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MachineSnapshotDataSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MachineSnapshotFilter;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IMachineSnapshotManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataPersistor;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.apache.commons.lang.ArrayUtils;

@Stateless
@Local(IMachineSnapshotManager.class)
@Interceptors(GuiceInterceptor.class)
public class MachineSnapshotManagerBean extends AControllerSessionBean implements IMachineSnapshotManager
{
    private static Logger logger = Logger.getLogger(MachineSnapshotManagerBean.class.getName());

    @Inject
    private IMachineInstanceManagerInternal machineMgr;
    @Inject
    AccountEntityLoader accountEntityLoader;

    /**
     * If the retriever returns null, this method also returns null, because the DTO conversion
     * maps a null message to null. Any retrieval failure reaches the caller as the
     * InternalServerException raised by the internal method.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public MachineSnapshotData getMachineSnapshotDataById(long snapshotId, TimeRangeSpecifier rangeSpecifier) throws ServerException
    {
        MachineSnapshotData result = MachineSnapshotManagerUtil
                .getMachineSnapshotDataDTO(getMachineSnapshotDataByIdInternal(snapshotId, rangeSpecifier));
        return result;
    }

    private AgentAPI.MachineSnapshotData getMachineSnapshotDataByIdInternal(long snapshotId, TimeRangeSpecifier rangeSpecifier) throws InternalServerException
    {
        if (logger.isLoggable(Level.FINE))
            logger.fine("Getting Full Machine Snapshot with ID: " + snapshotId);

        // Any exception from creating the persistor or reading the snapshot is wrapped in an
        // InternalServerException that names the snapshot id.
        try
        {
            PerfDataPersistor query = new PerfDataPersistor();

            AgentAPI.MachineSnapshotData result = query.getMachineSnapshotDataRetriever().getMachineSnapshotDataById(
                    snapshotId, rangeSpecifier);
            return result;

        } catch (Exception e)
        {
            throw new InternalServerException(
                    "Unexpected exception occurred when getting machine snapshot by id: " + snapshotId, e);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public MachineSnapshotDataSummary[] getMachineSnapshots(MachineSnapshotFilter filter) throws ServerException
    {
        if (logger.isLoggable(Level.FINE))
            logger.fine("Getting Machine Snapshots with filter:  " + filter);
        // The IllegalArgumentException thrown by checkMachineAgentFilterList is also caught by the
        // catch block below and rethrown as an InternalServerException. As a result, callers see
        // an inaccessible machine id as a server error.
        try
        {
            // fill in or validate the machine agent ids of the filter
            // against the machines of the application
            updateFilterWithMachineAgentList(filter);

            // return an empty result if the filter has no machine agent ids
            if (ArrayUtils.isEmpty(filter.getMachineIds()))
                return new MachineSnapshotDataSummary[0]; //no machine is found, so no snapshots exist

            // Reached only when the machine id list is non-empty. The filter handed to the
            // retriever is the caller's own object, which may now carry the filled-in ids.
            PerfDataPersistor query = new PerfDataPersistor();
            MachineSnapshotDataSummary[] result = MachineSnapshotManagerUtil
                    .getMachineSnapshotDataSummaryDTOs(query.getMachineSnapshotDataRetriever().getMachineSnapshots(filter));

            if (logger.isLoggable(Level.FINE))
                logger.fine("Getting machine snapshots for filter: " + filter + "  result size: " + result.length);

            return result;
        } catch (Exception e)
        {
            throw new InternalServerException(
                    "Unexpected exception occurred when getting machine snapshot data by filter: " + filter, e);
        }
    }

    /**
     * A null or empty id array returns before the account lookup and the permission check, so such
     * a call never fails on permissions.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteMachineSnapshotByIds(long[] snapshotIds) throws ServerException
    {
        if (ArrayUtils.isEmpty(snapshotIds))
            return;

        long accountId = accountEntityLoader.getCurrentAccountId();

        permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT, accountId),
                PermissionAction.MANAGE_MACHINE_SNAPSHOT, true);

        // The purge runs only after checkPermission has returned, and it runs inside the REQUIRED
        // transaction.
        PerfDataPersistor qhelper = new PerfDataPersistor();
        qhelper.getMachineSnapshotDataPurger().deleteMachineSnapshotsByIds(snapshotIds);
    }

    /**
     * Returns how many ids were requested, not a count reported by the inserter, so a repeated id
     * is counted each time: {4, 4, 7} returns 3. A null or empty array returns 0 without any
     * permission check.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public int archiveMachineSnapshots(long[] snapshotIds, TimeRangeSpecifier rangeSpecifier) throws ServerException
    {
        if (ArrayUtils.isEmpty(snapshotIds))
            return 0;

        long accountId = accountEntityLoader.getCurrentAccountId();

        permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT, accountId),
                PermissionAction.MANAGE_MACHINE_SNAPSHOT, true);

        PerfDataPersistor qhelper = new PerfDataPersistor();
        qhelper.getMachineSnapshotDataInserter().archiveMachineSnapshots(snapshotIds);
        return snapshotIds.length;
    }

    /**
     * Changes the caller's filter in place when it has no machine ids, so any later use of the
     * same filter sees the application's full machine list. If the application yields a null or
     * empty list, getMachineSnapshots then returns an empty array.
     */
    private void updateFilterWithMachineAgentList(MachineSnapshotFilter filter) throws ServerException
    {
        if (ArrayUtils.isEmpty(filter.getMachineIds()))
        {
            // if no machine agent list is provided, set machine agents ids to
            // all machine agents belonging to the application
            long[] machineIds = machineMgr.getAllMachineIdsForApplication(filter.getApplicationId());
            filter.setMachineIds(machineIds);
        } else
        {
            // a list of machine agent ids was provided, confirm all of them
            // belong to the application
            checkMachineAgentFilterList(filter);
        }
    }

    /**
     * Rejects the whole filter at the first id that is not among the application's machines. For
     * example, ids {3, 9} checked against machines {3, 5} throw on 9. A repeated id passes as long
     * as it is allowed.
     */
    private void checkMachineAgentFilterList(MachineSnapshotFilter filter) throws ServerException
    {
        long[] providedMachineIds = filter.getMachineIds();
        long[] allowedMachineIds = machineMgr.getAllMachineIdsForApplication(filter.getApplicationId());

        for (long machineId : providedMachineIds)
        {
            if (!ArrayUtils.contains(allowedMachineIds, machineId))
                throw new IllegalArgumentException("Filter contains machine agent id " + machineId
                        + " not accessible for the given application.");
        }
    }
}
