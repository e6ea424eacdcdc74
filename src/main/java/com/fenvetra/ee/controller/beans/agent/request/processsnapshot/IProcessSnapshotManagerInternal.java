/*
 * Local-only extension of the process snapshot manager that adds request bookkeeping: fetching a
 * node's pending requests and their latest timestamp, removing requests by id or by age, and
 * checking whether snapshot data exists.
 */
package com.fenvetra.ee.controller.beans.agent.request.processsnapshot;

import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ProcessSnapshotNodeRequest;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IProcessSnapshotManager;

import javax.ejb.Local;

@Local
public interface IProcessSnapshotManagerInternal extends IProcessSnapshotManager {

    void onUpdate(PolicyTemplate policy);

    /**
     * The bean returns null, not an empty array, when nothing is newer than the timestamp.
     */
    ProcessSnapshotNodeRequest[] getProcessSnapshotRequests(long componentNodeId, long processSnapshotRequestsTimeStamp)
            throws ServerException;

    Long getLatestProcessSnapshotRequestTimestamp(long componentNodeId);

    void deleteProcSnapRequestsById(long[] procSnapRequestIds) throws ServerException;

    boolean checkProcessSnapshotExists(long snapshotId, TimeRangeSpecifier timeSpec) throws ServerException;

    /**
     * expiryTime is an absolute epoch-millisecond cutoff, not an age.
     */
    void deleteExpiredProcSnapRequests(long expiryTime) throws ServerException;

}
