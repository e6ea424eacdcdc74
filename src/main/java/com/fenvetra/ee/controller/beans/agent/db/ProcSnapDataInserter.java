/*
 * Turns process snapshot uploads into delimited text rows in a MonitoredByteBuffer and bulk-loads
 * each buffer into one of four process snapshot tables with MySQL LOAD DATA. A caller fills a
 * buffer with the add method for a table (summary, properties, BT calls or allocation data) and
 * then passes it to the matching do...Insert method, whose column list must follow the same field
 * order. addProcSnapData, addBtCalls and addProcSnapAllocationData rewind the buffer on overflow
 * and return 0, so their rows are never left half written and 0 tells the caller the data was
 * dropped. Binary call and allocation graphs are written as hex text and turned back into bytes by
 * UNHEX in the load statements. archiveProcSnaps copies the rows of given snapshot ids into the
 * matching archive tables.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.platform.services.cache.MonitoredByteBuffer;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessAllocationGraphData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessCallGraphData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotBTCalls;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ProcessSnapshotDataSummary;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.snapshot.SnapshotConverter;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.Marker;

public class ProcSnapDataInserter extends RequestDataInserter {

    /**
     * Write-path logger for snapshot rows; 5 * 60 * 1000 is five minutes in milliseconds.
     */
    private static final Logger LOGGER = RepetitiveMessageLogManager.getLogger( "com.appdynamics.SNAPSHOTS.WRITE", 1,
            5 * 60 * 1000,
            new Marker[]{Markers.WRITE_PROCESS_SNAPSHOTS});

    public ProcSnapDataInserter(PerfDataConnection shardConn){
        super(shardConn);
    }

    /**
     * Appends one summary row with 14 fields in the order of the doProcSnapInsert column list and
     * ends it with ';'. Returns 1 when the row was written and 0 when the buffer filled up and the
     * row was dropped.
     */
    public int addProcSnapData(MonitoredByteBuffer outStream, ProcessSnapshotData procSnapData) throws IOException {
        ProcessSnapshotDataSummary processSnapshotDataSummary = procSnapData.getProcessSnapshotDataSummary();
        boolean hasDeepDiveData = processSnapshotDataSummary.isHasDeepDiveData();
        boolean hasDeepDiveAllocData = processSnapshotDataSummary.isHasDeepDiveAllocationData();
        ProcessCallGraphData callGraphData = procSnapData.getSnapshotData();
        ProcessAllocationGraphData allocationGraphData = procSnapData.getAllocationData();
        // Optional check: the compressed graphs are inflated and parsed only to detect corruption.
        // A failure is logged and the row is still written with the original compressed bytes.
        if (ControllerFlags.getInstance().isValidateSnapshots()) {
            if (hasDeepDiveData) {
                try {
                    SnapshotConverter.inflateAndReadProcSnapFromBinary(callGraphData);
                    if(hasDeepDiveAllocData) {
                        SnapshotConverter.inflateAndReadProcSnapAllocFromBinary(allocationGraphData);
                    }
                } catch (Exception e) {
                    LOGGER.error("Corrupted process snapshot data id:" + processSnapshotDataSummary.getId(), e);
                }
            }
        }
        // Saved so an overflow part-way through the row can rewind the buffer. For example, if the
        // row starts at position 500 and the hex data does not fit, the position is set back to
        // 500 and the earlier rows stay intact.
        int initialPosition = outStream.position();

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Adding agent upload to data stream for inserting process snapshot data into DB: Timestamp (millis): " +
                    processSnapshotDataSummary.getServerStartTime() + " Time: " + new Date(processSnapshotDataSummary.getServerStartTime()) + " Request Data id : " + processSnapshotDataSummary.getId());
        }

        try {
            // fields are written in the column order of the LOAD DATA statement
            outStream.put(Long.toString(processSnapshotDataSummary.getServerStartTime()).getBytes());
            outStream.put((byte) ',');
            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream,processSnapshotDataSummary.getRequestGUID());
            outStream.put((byte) ',');
            outStream.put(Long.toString(processSnapshotDataSummary.getId()).getBytes());
            outStream.put((byte) ',');
            outStream.put(Integer.toString((int) processSnapshotDataSummary.getApplicationComponentNodeId()).getBytes());
            outStream.put((byte) ',');
            outStream.put(Integer.toString((int) processSnapshotDataSummary.getApplicationComponentId()).getBytes());
            outStream.put((byte) ',');
            outStream.put(Integer.toString((int) processSnapshotDataSummary.getApplicationId()).getBytes());
            outStream.put((byte) ',');
            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream,processSnapshotDataSummary.getSummary());
            outStream.put((byte) ',');
            outStream.put(Integer.toString(processSnapshotDataSummary.getTimeTakenInMilliSecs()).getBytes());
            outStream.put((byte) ',');
            outStream.put(Long.toString(processSnapshotDataSummary.getCpuTimeTakenInMilliSecs()).getBytes());
            outStream.put((byte) ',');
			// original_length is the call graph's length when a graph is present. Snapshots
			// without one get 0 here and 0 for has_snapshot.
			outStream.put(Integer.toString(hasDeepDiveData ? callGraphData.getOriginalLength() : 0).getBytes());
            outStream.put((byte) ',');
			outStream.put(Integer.toString(hasDeepDiveData ? 1 : 0).getBytes());
            outStream.put((byte) ',');
			// The compressed call graph is hex encoded, and the load statement reads it into
			// @snap_data and stores UNHEX(@snap_data). Without a graph, null goes through the same
			// helper used for the string fields.
			if (hasDeepDiveData) {
				outStream.put(PerfDataUtils.convertToHex(callGraphData.getCompressedData()));
			} else {
				PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream,null);
			}
			outStream.put((byte) ',');
            outStream.put(Integer.toString(processSnapshotDataSummary.getLocalID()).getBytes());
            outStream.put((byte) ',');
            outStream.put(Long.toString(processSnapshotDataSummary.getLocalStartTime()).getBytes());
            outStream.put((byte) ',');

			// Ends the row, matching LINES TERMINATED BY ';' in the load statement.
			outStream.put((byte) ';');

        } catch (BufferOverflowException boe) {
            // restore the original position to drop the partially written row
            LOGGER.debug(Markers.WRITE_SNAPSHOTS,"Process Snapshot Buffer full. Dropping data. Buffer Size: " + outStream.capacity() + " bytes");

            outStream.position(initialPosition);
            return 0;
        }
        return 1;
    }

    /**
     * Writes property rows for one snapshot: its transaction properties, then the async activity
     * as a single "Async Activity" name/value pair typed Process Property. Each group that is
     * present goes through addRequestProperty. The value returned is that of the last call made,
     * or 1 when neither group is present.
     */
    public int addProcSnapProps(MonitoredByteBuffer outStream, long requestId, long startTime,
                     ProcessSnapshotData reqdata) throws IOException {
        int result = 1;
        if (reqdata.getTransactionProperties() != null) {
            result = addRequestProperty(outStream,  requestId,  startTime, "Transaction Property",reqdata.getTransactionProperties(),null,null);
        }
        if (reqdata.getProcessSnapshotDataSummary().getAsyncActivity() != null) {
            result = addRequestProperty(outStream,  requestId,  startTime, "Process Property", new NameValuePair[] {new NameValuePair("Async Activity", reqdata.getProcessSnapshotDataSummary().getAsyncActivity())},null,null);
        }
        return result;
    }

    /**
     * Returns 1 without writing anything when the snapshot carries no BT calls.
     */
    public int addProcSnapBtCalls(MonitoredByteBuffer outStream, long requestId, long startTime,
                     ProcessSnapshotData reqdata) throws IOException {
        int result = 1;
        // bt calls are optional and may be absent
        if (reqdata.getBtCalls() != null) {
            result = addBtCalls(outStream, requestId, startTime,reqdata.getBtCalls());
        }
        return result;
    }

    /**
     * Writes one five-field row per entry (start time, snapshot id, BT id, count, total time). The
     * rewind covers the whole array: if the third entry overflows, the first two rows are dropped
     * too, the position goes back to where the first one began, and 0 is returned.
     */
    private int addBtCalls(MonitoredByteBuffer outStream, long requestId, long startTime,
                                ProcessSnapshotBTCalls[] btCallsArr) throws IOException {
        int initialPosition = outStream.position();

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Adding agent upload to data stream for inserting process snapshot bt calls into DB: Timestamp (millis): " +
                    startTime + " Time: " + new Date(startTime) + " snapshotID = " + requestId);
        }

        try {
            for (ProcessSnapshotBTCalls btCalls : btCallsArr) {
                outStream.put(Long.toString(startTime).getBytes());
                outStream.put((byte) ',');
                outStream.put(Long.toString(requestId).getBytes());
                outStream.put((byte) ',');
                outStream.put(Long.toString(btCalls.getBtID()).getBytes());
                outStream.put((byte) ',');
                outStream.put(Long.toString(btCalls.getCount()).getBytes());
                outStream.put((byte) ',');
                outStream.put(Long.toString(btCalls.getTotalTime()).getBytes());
                outStream.put((byte) ',');
                outStream.put((byte) ';');
            }
        } catch (BufferOverflowException boe) {
            // restore the original position to drop the partially written rows
            LOGGER.debug(Markers.WRITE_SNAPSHOTS,"Proc snap bt call buffer full. Dropping data. Buffer Size: " + outStream.capacity() + " bytes");

            outStream.position(initialPosition);
            return 0;
        }
        return 1;
    }

    /**
     * Writes at most one row, and only when the summary flags allocation data. Otherwise nothing
     * is written and 1 is returned. On overflow the position is restored and 0 is returned.
     */
    public int addProcSnapAllocationData(MonitoredByteBuffer outStream, long requestId, long startTime, ProcessSnapshotData reqdata) throws IOException {
        int result = 1;
        int initialPosition = outStream.position();

        try {
            ProcessSnapshotDataSummary processSnapshotDataSummary = reqdata.getProcessSnapshotDataSummary();
            if (processSnapshotDataSummary.isHasDeepDiveAllocationData()) {
                ProcessAllocationGraphData allocationGraphData = reqdata.getAllocationData();
                try{
                    // Inflating only checks that the data can be read. A failure is logged and the
                    // row below is still written from the compressed bytes.
                    SnapshotConverter.inflateAndReadProcSnapAllocFromBinary(allocationGraphData);
                } catch (Exception e) {
                    LOGGER.error("Corrupted process snapshot data id:" + processSnapshotDataSummary.getId(), e);
                }
                // Four fields match (ts_ms, request_id, allocation_data_length, @alloc_data). The
                // hex data is the last field and is followed directly by ';'.
                outStream.put(Long.toString(startTime).getBytes());
                outStream.put((byte) ',');
                outStream.put(Long.toString(requestId).getBytes());
                outStream.put((byte) ',');
                outStream.put(Integer.toString(allocationGraphData.getOriginalLength()).getBytes());
                outStream.put((byte) ',');
                outStream.put(PerfDataUtils.convertToHex(allocationGraphData.getCompressedData()));
                outStream.put((byte) ';');
            }
        } catch (BufferOverflowException boe) {
            // restore the original position to drop the partially written row
            LOGGER.debug(Markers.WRITE_SNAPSHOTS,"Process Snapshot Buffer full. Dropping data. Buffer Size: " + outStream.capacity() + " bytes");

            outStream.position(initialPosition);
            return 0;
        }
        return result;
    }

    public int doProcSnapInsert(int threadPos, MonitoredByteBuffer buf) {

        return doInsert(threadPos, buf, "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' INTO TABLE process_snapshot_summary " +
                "FIELDS TERMINATED BY ',' LINES TERMINATED BY ';' " +
                "  (ts_ms, guid, id, node_id, application_component_id, application_id, summary, time_taken_millis, cpu_time_taken_millis, original_length, has_snapshot, @snap_data, local_id, local_time)" +
                " SET snapshot_data = UNHEX(@snap_data) ");
    }

    /**
     * Loads property rows written through addProcSnapProps. Their layout comes from
     * addRequestProperty and must match this seven-column list.
     */
    public int doProcSnapPropertiesInsert(int threadPos, MonitoredByteBuffer buf) {

        return doInsert(threadPos, buf, "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' INTO TABLE process_snapshot_properties " +
                "FIELDS TERMINATED BY ',' LINES TERMINATED BY ';' " +
                "  (ts_ms, request_id, type, name, value, prop_num, prop_str )  ");
    }

    /**
     * Loads rows from addBtCalls, whose five fields map to these columns in order.
     */
    public int doProcSnapBtCallsInsert(int threadPos, MonitoredByteBuffer buf) {

        return doInsert(threadPos, buf, "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' INTO TABLE process_snapshot_bt_calls " +
                "FIELDS TERMINATED BY ',' LINES TERMINATED BY ';' " +
                "  (ts_ms, request_id, bt_id, count, total_time )  ");
    }

    public int doProcSnapAllocDataInsert(int threadPos, MonitoredByteBuffer buf) {

        return doInsert(threadPos, buf, "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' INTO TABLE process_snapshot_allocation_data " +
                "FIELDS TERMINATED BY ',' LINES TERMINATED BY ';' " +
                "  (ts_ms, request_id, allocation_data_length, @alloc_data ) " +
                " SET allocation_graph_data = UNHEX(@alloc_data) ");
    }


    // archive a process snapshot in the db
    private final static String ARCHIVE_PROCESS_SNAPSHOTS_SUMMARY_SQL =
            "INSERT INTO process_snapshot_archive_summary " +
                    "(ts_ms, guid, id, node_id, application_component_id, application_id, summary, time_taken_millis, cpu_time_taken_millis, original_length, has_snapshot, snapshot_data, local_id, local_time) " +
                    "SELECT ts_ms, guid, id, node_id, application_component_id, application_id, summary, time_taken_millis, cpu_time_taken_millis, original_length, has_snapshot, snapshot_data, local_id, local_time " +
                    "FROM process_snapshot_summary " +
                    "WHERE id in <IN> " ;

    /**
     * The property, BT call and allocation copies match rows on request_id, because those tables
     * refer to the snapshot by request_id rather than id.
     */
    private final static String ARCHIVE_PROCESS_SNAPSHOTS_PROPERTIES_SQL =
            "INSERT INTO process_snapshot_archive_properties (ts_ms, request_id, type, name, value, prop_num, prop_str) " +
                    "SELECT ts_ms, request_id, type, name, value, prop_num, prop_str " +
                    "FROM process_snapshot_properties " +
                    "WHERE request_id in <IN> " ;

    private final static String ARCHIVE_PROCESS_SNAPSHOTS_BT_CALLS_SQL =
            "INSERT INTO process_snapshot_archive_bt_calls (ts_ms, request_id, bt_id, count, total_time) " +
                    "SELECT ts_ms, request_id, bt_id, count, total_time " +
                    "FROM process_snapshot_bt_calls " +
                    "WHERE request_id in <IN> " ;

    private final static String ARCHIVE_PROCESS_SNAPSHOTS_ALLOCATION_DATA_SQL =
            "INSERT INTO process_snapshot_archive_allocation_data (ts_ms, request_id, allocation_data_length, allocation_graph_data) " +
                    "SELECT ts_ms, request_id, allocation_data_length, allocation_graph_data " +
                    "FROM process_snapshot_allocation_data " +
                    "WHERE request_id in <IN> " ;

    /**
     * A null id array is ignored. The four statements cover summary, properties, BT calls and
     * allocation data, and the in-memory store is passed to archive with them.
     */
    public void archiveProcSnaps(long[] snapshotIds) throws ServerException {
        if (snapshotIds == null) {
            return;
        }

        ProcSnapMemoryDataStore store = ProcSnapMemoryDataStore.getMemoryDataStore();
        this.archive(snapshotIds,store,new String[] {
                            ARCHIVE_PROCESS_SNAPSHOTS_SUMMARY_SQL,
                            ARCHIVE_PROCESS_SNAPSHOTS_PROPERTIES_SQL,
                            ARCHIVE_PROCESS_SNAPSHOTS_BT_CALLS_SQL,
                            ARCHIVE_PROCESS_SNAPSHOTS_ALLOCATION_DATA_SQL
                }
        );

    }


}
