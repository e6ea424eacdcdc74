/*
 * Turns agent machine snapshots into delimited text rows in a byte buffer, bulk loads that buffer
 * into machine_snapshot_summary, and copies chosen rows into an archive table.
 * addMachineSnapshotData appends one row per snapshot, and doMachineSnapshotInsert hands the
 * accumulated buffer and a LOAD DATA statement to the inherited doInsert. The field order written
 * to the buffer must match the column list in that statement. Reserving a range of snapshot ids
 * and recording the latest used id both go to the parent RequestDataInserter.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.agent.api.AgentAPI;
import com.appdynamics.platform.services.cache.MonitoredByteBuffer;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.agent.request.machinesnapshot.MachineSnapshotManagerUtil;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;

import java.nio.BufferOverflowException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.Marker;

public class MachineSnapshotDataInserter extends RequestDataInserter {

    /**
     * Shared logger built by RepetitiveMessageLogManager from a count of 1, a five-minute interval
     * in milliseconds and the WRITE_MACHINE_SNAPSHOTS marker.
     */
    private static final Logger LOGGER = RepetitiveMessageLogManager.getLogger(
            "com.appdynamics.SNAPSHOTS.WRITE", 1, TimeUnit.MINUTES.toMillis(5), new Marker[] { Markers.WRITE_MACHINE_SNAPSHOTS }
    );

    public MachineSnapshotDataInserter(PerfDataConnection connection) {
        super(connection);
    }

    /**
     * Reserves a range of ids for machine snapshots.
     *
     * @param numRequestData
     * @return first reserved snapshotId that can be used to write a machine snapshot to mysql
     */
    public long getNextMachineSnapshotId(int numRequestData, String firstReseveredRangeClause, String usedReservedRangeClause) throws SQLException, InternalServerException {
        // Both clause strings are passed unchanged to the id-range logic in RequestDataInserter.
        return getNewRequestDataIds(numRequestData, firstReseveredRangeClause, usedReservedRangeClause);
    }

    /**
     * Updates mysql's record of the "used" ids.
     */
    public void setLatestMachineSnapshotId(long latestId, String usedReservedRangeClause) throws SQLException, InternalServerException {
        setLatestRequestDataId(latestId, usedReservedRangeClause);
    }

    public int doMachineSnapshotInsert(int threadId, MonitoredByteBuffer requestSnapshotBuffer) {
        // Fields end with ',' and rows with ';', the same separators addMachineSnapshotData
        // writes. The last field goes into the user variable @snap_data, and UNHEX turns that hex
        // text back into binary for snapshot_data.
        String query = "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' INTO TABLE machine_snapshot_summary " +
                        "FIELDS TERMINATED BY ',' LINES TERMINATED BY ';'   (ts_ms, id, machine_id, "
                                                            + "cpu_usage, memory_usage, snapshot_type, policy_event_type, local_time, original_length, @snap_data) "
                                          + "SET snapshot_data = UNHEX(@snap_data) ";
        // The buffer contents and this statement go to the inherited doInsert, and its count is
        // returned unchanged.
        return doInsert(threadId, requestSnapshotBuffer, query);
    }

    /**
     * Appends one row for the snapshot and returns 1, or returns 0 if validation rejects it or the
     * buffer fills up. The buffer position moves forward only when the whole row fits.
     */
    public int addMachineSnapshotData(MonitoredByteBuffer outStream, AgentAPI.MachineSnapshotData.Builder snapshotBuilder) {
        AgentAPI.MachineSnapshotDataSummary machineSnapshotDataSummary = snapshotBuilder.getMachineSnapshotDataSummary();
        AgentAPI.MachineSnapshotContents machineSnapshotContents = snapshotBuilder.getMachineSnapshotContents();
        // Validation runs only when the flag is on. It rejects uncompressed contents and contents
        // that cannot be inflated and parsed.
        if (ControllerFlags.getInstance().isValidateSnapshots()) {
            if (!machineSnapshotContents.getIsCompressed()) {
                LOGGER.warn("Agent should send compressed snapshot contents. Discarding the snapshot with id: " + machineSnapshotDataSummary.getId());
                return 0;
            }

            try {
                // The parsed result is discarded. The call only proves that the compressed bytes
                // can be inflated and read.
                MachineSnapshotManagerUtil.inflateAndReadMachineSnapshotFromBinary(AgentAPI.MachineSnapshotContents.newBuilder(machineSnapshotContents));
            }
            catch (Exception e) {
                LOGGER.warn("Unable to inflate machine snapshot contents.", e);
                return 0;
            }
        }

        // The guard avoids building the message string and the Date when debug logging is off.
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("Adding machine snapshot to buffer before being flushed to database: Timestamp (millis): " + machineSnapshotDataSummary.getControllerTime()
                    + " Time: " + new Date(machineSnapshotDataSummary.getControllerTime())
                    + " Machine Snapshot Data id: " + machineSnapshotDataSummary.getId());
        }

        // The position is saved so a row that only partly fits can be rolled back.
        int initialPosition = outStream.position();
        try {
            // Numbers are written as decimal text, so a controller time of 1234 becomes the four
            // characters 1234, followed by the field separator.
            outStream.put(Long.toString(machineSnapshotDataSummary.getControllerTime()).getBytes());
            outStream.put((byte) ',');

            outStream.put(Long.toString(machineSnapshotDataSummary.getId()).getBytes());
            outStream.put((byte) ',');

            outStream.put(Long.toString(machineSnapshotDataSummary.getMachineId()).getBytes());
            outStream.put((byte) ',');

            outStream.put(Integer.toString(machineSnapshotDataSummary.getCpuUsage()).getBytes());
            outStream.put((byte) ',');

            outStream.put(Integer.toString(machineSnapshotDataSummary.getMemoryUsage()).getBytes());
            outStream.put((byte) ',');

            // The enum values are stored as the text their toString returns.
            outStream.put(machineSnapshotDataSummary.getSnapshotType().toString().getBytes());
            outStream.put((byte) ',');

            outStream.put(machineSnapshotDataSummary.getPolicyEventType().toString().getBytes());
            outStream.put((byte) ',');

            outStream.put(Long.toString(machineSnapshotDataSummary.getLocalStartTime()).getBytes());
            outStream.put((byte) ',');

            outStream.put(Integer.toString(machineSnapshotContents.getOriginalLength()).getBytes());
            outStream.put((byte) ',');

            // The compressed payload is hex encoded, so it holds only hex digits and can never
            // contain the ',' or ';' separators. A two-byte payload becomes four characters.
            outStream.put(PerfDataUtils.convertToHex(machineSnapshotContents.getCompressedData().toByteArray()));
            outStream.put((byte) ';');
        } catch (BufferOverflowException e) {
            // An overflow can occur after some fields of this row are already written. The reset
            // below removes that partial row, so the buffer keeps only complete rows that end in
            // ';'.
            LOGGER.warn(Markers.WRITE_MACHINE_SNAPSHOTS,
                    "Machine Snapshot Buffer full. Dropping data. Buffer Size: " + outStream.capacity()
                            + " bytes");
            //Go back to initial position if could not write the event because of no space left.
            outStream.position(initialPosition);
            return 0;
        }

        LOGGER.debug(Markers.WRITE_MACHINE_SNAPSHOTS,
                "Added machine snapshot: " + snapshotBuilder.getMachineSnapshotDataSummary().getId() + " to buffer.");
        return 1;
    }

    /**
     * A null or empty id array returns at once, with no logging and no database work.
     */
    public void archiveMachineSnapshots(long[] snapshotIds) throws ServerException {
        if (ArrayUtils.isEmpty(snapshotIds)) {
            return;
        }

        LOGGER.info("Archiving machine snapshots with ids: " + Arrays.toString(snapshotIds));
        MachineSnapshotMemoryDataStore store = MachineSnapshotMemoryDataStore.getMemoryDataStore();
        // Rows are copied with INSERT ... SELECT using the same column order on both sides. The
        // <IN> placeholder and the memory store are both handed to the inherited archive method.
        archive(snapshotIds, store, new String[] {
                "INSERT INTO machine_snapshot_archive_summary (ts_ms, id, machine_id, cpu_usage, memory_usage, "
                        + " snapshot_type, policy_event_type, local_time, original_length, snapshot_data) "
                        + "SELECT ts_ms, id, machine_id, cpu_usage, memory_usage, snapshot_type, "
                        + "policy_event_type, local_time,  original_length, snapshot_data "
                        + "FROM machine_snapshot_summary WHERE id IN <IN> " });
    }
}
