/*
 * Contract for process snapshots: requesting on-demand collection for nodes, listing summaries
 * through a ProcessSnapshotFilter, fetching full data by numeric id or by guid, archiving and
 * deleting.
 */
package com.fenvetra.ee.controller.api.services.manage;

import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotDataSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ProcessSnapshotRequest;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.dto.UserComment;

public interface IProcessSnapshotManager
{
    /**
     * Besides ServerException it names ObjectNotFoundException and IllegalOperationException, so
     * callers can handle those two failures separately from the rest.
     */
    void collectOnDemandProcessSnapshotsForNodes(ProcessSnapshotRequest processSnapshotRequest) throws ServerException, ObjectNotFoundException, IllegalOperationException;

    ProcessSnapshotData getProcessSnapshotDataById(long snapshotId, TimeRangeSpecifier timeSpec) throws ServerException;

    ProcessSnapshotDataSummary[] getProcessSnapshots(ProcessSnapshotFilter filter) throws ServerException;

    void deleteProcessSnapshotByIds(long[] snapshotIds) throws ServerException;

    /**
     * Takes a UserComment and, like both fetch methods, a TimeRangeSpecifier; it returns an int,
     * whereas deleting by ids returns nothing.
     */
    int archiveSnapshots(long[] snapshotIds, UserComment comment, TimeRangeSpecifier rangeSpecifier) throws ServerException;

    ProcessSnapshotData getProcessSnapshotDataByGuid(String guid, TimeRangeSpecifier rangeSpecifier) throws ServerException;
}
