/*
 * Local EJB contract for storing snapshot data. It takes request segments one at a time or in
 * batches tagged with node and machine ids, and it also takes process snapshots and machine
 * snapshots. It offers post-processing, flushing (immediate or bounded by a write timeout), an
 * overflow check and the writer thread count. Its per-account upload-limit event methods each
 * return a set of ids.
 */
package com.fenvetra.ee.controller.beans.agent.request;

import com.appdynamics.agent.api.AgentAPI;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.util.logging.ILogger;

import java.util.Collection;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface IRequestSegmentDataWriter {

    void add(RequestSegmentData data) throws ServerException;

    void addAll(Collection<RequestSegmentData> dataList, long nodeId, long machineId, ILogger logger) throws ServerException;

    void addAllProcessSnapshots(Collection<ProcessSnapshotData> dataList, long nodeId, long machineId, ILogger logger) throws ServerException;

    void addAllMachineSnapshots(Collection<AgentAPI.MachineSnapshotData> dataList, long machineId, ILogger logger) throws ServerException;

    void postProcessData(boolean flushOneMinOnly);

    void flushAllNow();

    void flushAll(long writeTimeoutMillis);

    boolean checkOverflow();

    int getWriterThreads();

    Set<Long> createPerAccountRSDUploadLimitedEventsIfNecessary() throws ServerException;

    Set<Long> createPerAccountPSDUploadLimitedEventsIfNecessary() throws ServerException;
}
