/*
 * Serializes agent-reported request segment data into MonitoredByteBuffer rows, with fields ending
 * in commas and rows ending in semicolons. It then bulk-loads each buffer into a shard database
 * with MySQL LOAD DATA LOCAL INFILE. The add* methods append one or more rows. On
 * BufferOverflowException they rewind the buffer to where they began, so no partial row stays
 * behind. They return 1 when written, 0 when dropped for lack of space and, in some cases, -1 when
 * the input is rejected. The do*Insert methods load a filled buffer into a shard picked from the
 * thread position, and their column lists must match the field order written by the matching add*
 * method. The class also hands out request data ids from a metadata counter and moves rows into
 * archive tables, all through the PerfDataConnection given to the constructor.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.platform.services.cache.MonitoredByteBuffer;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.StackTrace;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionSnapshotData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionExitPointCall;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.snapshot.ProtobufRSDConvertor;
import com.fenvetra.ee.snapshot.SnapshotConverter;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.lang.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * Keeps only the shard connection as state; the buffers passed to each method belong to the caller
 * and are filled by the add* methods and read by the do*Insert methods.
 */
public class  RequestDataInserter
{
    /**
     * Logger obtained through RepetitiveMessageLogManager and tagged with the WRITE_SNAPSHOTS
     * marker; the buffer-full messages below also pass that marker explicitly.
     */
    private static final Logger LOGGER = RepetitiveMessageLogManager.getLogger(
            "com.appdynamics.SNAPSHOTS.WRITE", 1, 300000L,
            new Marker[] { Markers.WRITE_SNAPSHOTS });
    /**
     * Source of every DataSource used here: shard data sources for bulk loads and the metadata
     * data source for the id counter. getNewRequestDataIds checks it for null, while the other
     * methods use it directly.
     */
    private PerfDataConnection shardConn;

    public RequestDataInserter(PerfDataConnection shardConn)
    {
        this.shardConn = shardConn;
    }

    /**
     * Appends one requestdata_summary row for reqdata, in exactly the column order of
     * doRequestInsert, since LOAD DATA maps fields by position. Returns 1 after writing the row, 0
     * if the buffer filled up and -1 if the call chain was too long. In both failure cases the
     * position is reset to where the row began, so the next row follows the last complete one.
     */
    public int
    addRequestData(MonitoredByteBuffer outStream, RequestSegmentData reqdata)
            throws IOException
    {
        TransactionSnapshotData snapshotData = reqdata.getSnapshotData();

        ///
        /// Validate snapshot data.
        ///
        boolean hasDeepDiveData = reqdata.isHasDeepDiveData();

        // Validation runs only when the controller flag is on and the segment carries snapshot
        // data. It decodes the compressed snapshot to see that it parses, and any exception is
        // only logged, including one from a null name or value in the first property. A snapshot
        // that fails this check is still written below.
        if(ControllerFlags.getInstance().isValidateSnapshots()) {
            if(hasDeepDiveData) {
                try {
                    // The first .NET property alone decides the decoder: it must be named
                    // isProtoBuf with value exactly "True" (case-sensitive equals) to use the
                    // protobuf converter. Every other case, including an empty array, a null first
                    // entry or a value of "true", falls through to SnapshotConverter.
                    if(reqdata.getDotnetProperty() != null &&
                            reqdata.getDotnetProperty().length != 0) {
                        NameValuePair nvp = reqdata.getDotnetProperty()[0];
                        if(nvp != null) {
                            if (nvp.getName().equals("isProtoBuf") && nvp.getValue().equals("True"))
                                ProtobufRSDConvertor.inflateAndReadSnapshotFromBinary(snapshotData);
                            else {
                                SnapshotConverter.inflateAndReadSnapshotFromBinary(snapshotData);
                            }
                        }
                        else {
                            SnapshotConverter.inflateAndReadSnapshotFromBinary(snapshotData);
                        }
                    } else {
                        SnapshotConverter.inflateAndReadSnapshotFromBinary(snapshotData);
                    }
                }
                catch(Exception e) {
                    LOGGER.error("Corrupted request data id:" + reqdata.getId(), e);
                }
            }
        }

        // Saved so every failure path can rewind to the start of this row; fields are written
        // straight into the buffer, so without the rewind a half-written row would reach LOAD
        // DATA.
        int initialPosition = outStream.position();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(
                    "Adding agent upload to data stream for inserting request data into DB: Timestamp (millis): " +
                            reqdata.getServerStartTime() +
                            " Time: " +
                            new Date(reqdata.getServerStartTime()) +
                            " Request Data id : " +
                            reqdata.getId());
        }
        try {
            // Each field is followed by a comma to match FIELDS TERMINATED BY ','. Numbers are
            // written as decimal text via String.getBytes() with the default charset, while the
            // GUID and other strings go through putStringAsMySQLSafeUTF8Bytes.
            outStream.put(Long.toString(reqdata.getServerStartTime()).getBytes());
            outStream.put((byte) ',');
            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, reqdata.getRequestGUID());
            outStream.put((byte) ',');
            outStream.put(Long.toString(reqdata.getId()).getBytes());
            outStream.put((byte) ',');
            outStream.put(Integer.toString((int) reqdata.getApplicationComponentNodeId()).getBytes());
            outStream.put((byte) ',');
            outStream.put(Integer.toString((int) reqdata.getApplicationComponentId()).getBytes());
            outStream.put((byte) ',');
            outStream.put(Integer.toString((int) reqdata.getApplicationId()).getBytes());
            outStream.put((byte) ',');
            outStream.put(Integer.toString((int) reqdata.getBusinessTransactionId()).getBytes());
            outStream.put((byte) ',');
            // Booleans are stored as 1 or 0; for example, a segment that is first in chain and had
            // no error writes "1," then "0,".
            outStream.put(Integer.toString(reqdata.isFirstInChain() ? 1 : 0).getBytes());
            outStream.put((byte) ',');
            outStream.put(Integer.toString(reqdata.isErrorOccured() ? 1 : 0).getBytes());
            outStream.put((byte) ',');
            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, reqdata.getErrorSummary());
            outStream.put((byte) ',');
            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, reqdata.getSummary());
            outStream.put((byte) ',');
            outStream.put(Integer.toString(reqdata.getTimeTakenInMilliSecs()).getBytes());
            outStream.put((byte) ',');
            outStream.put(Long.toString(reqdata.getCpuTimeTakenInMilliSecs()).getBytes());
            outStream.put((byte) ',');
            // original_length and has_snapshot fall back to 0 when there is no deep-dive data, so
            // snapshotData is only dereferenced when hasDeepDiveData is true.
            outStream.put(Integer.toString(hasDeepDiveData ? snapshotData.getOriginalLength() : 0).getBytes());
            outStream.put((byte) ',');
            outStream.put(Integer.toString(hasDeepDiveData ? 1 : 0).getBytes());
            outStream.put((byte) ',');
            // Compressed snapshot bytes are written as hex text, which keeps raw bytes from being
            // read as ',' or ';' delimiters. The load statement reads them into @snap_data and
            // applies UNHEX. Without deep-dive data, the string helper is given null for this
            // field.
            if (hasDeepDiveData) {
                outStream.put(PerfDataUtils.convertToHex(snapshotData.getCompressedData()));
            } else {
                PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, null);
            }
            outStream.put((byte) ',');
            // Checked only after the earlier fields are already in the buffer, which is why
            // rejection must rewind too. A chain of 5001 characters is rejected and one of exactly
            // 5000 is written. The returned -1 lets the caller tell a rejected row from a full
            // buffer (0).
            if(reqdata.getCallChain().length() > 5000){
                LOGGER.error("Call chain over 5K for BT ID : " + reqdata.getBusinessTransactionId() + "Rejecting");
                outStream.position(initialPosition);
                return -1;
            }
            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, reqdata.getCallChain());
            outStream.put((byte) ',');
            outStream.put(Integer.toString(reqdata.isUnresolvedCallInCallChain() ? 1 : 0).getBytes());
            outStream.put((byte) ',');
            outStream.put(Integer.toString(reqdata.isAsync() ? 1 : 0).getBytes());
            outStream.put((byte) ',');
            outStream.put(Integer.toString(reqdata.getLocalID()).getBytes());
            outStream.put((byte) ',');
            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, reqdata.getUserExperience());
            outStream.put((byte) ',');
            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, reqdata.getDiagnosticSessionGUID());
            outStream.put((byte) ',');
            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, reqdata.getDeepDivePolicy());
            outStream.put((byte) ',');
            outStream.put(Integer.toString(reqdata.isDelayedDeepDive() ? 1 : 0).getBytes());
            outStream.put((byte) ',');
            outStream.put(Integer.toString(reqdata.getDelayedDeepDiveOffSet()).getBytes());
            outStream.put((byte) ',');
            outStream.put(Integer.toString(reqdata.isExitCallsDataTruncated() ? 1 : 0).getBytes());
            outStream.put((byte) ',');
            // Same hex treatment as the snapshot data, matching
            // UNHEX(@exit_calls_data_truncated_msg) in the load statement; the message bytes come
            // from getBytes() with the default charset.
            if(reqdata.getExitCallsDataTruncationMessage() != null) {
                outStream.put(PerfDataUtils.convertToHex(reqdata.getExitCallsDataTruncationMessage().getBytes()));
            }
            else {
                PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, null);
            }
            outStream.put((byte) ',');
            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, reqdata.getSnapshotExitSequence());
            outStream.put((byte) ',');
            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, reqdata.getURL());
            outStream.put((byte) ',');
            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, reqdata.getHttpSessionID());
            outStream.put((byte) ',');
            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, reqdata.getSecurityID());
            outStream.put((byte) ',');
            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, reqdata.getThreadID());
            outStream.put((byte) ',');
            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, reqdata.getThreadName());
            outStream.put((byte) ',');
            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, reqdata.getWarningThreshold());
            outStream.put((byte) ',');
            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, reqdata.getCriticalThreshold());
            outStream.put((byte) ',');
            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, reqdata.getStallDump());
            outStream.put((byte) ',');
            // local_time closes the column list with the local start time, while the first field
            // of the row holds the server start time.
            outStream.put(Long.toString(reqdata.getLocalStartTime()).getBytes());
            outStream.put((byte) ',');
            // The last field still gets its trailing comma, then ';' ends the row to match LINES
            // TERMINATED BY ';'.
            outStream.put((byte) ';');
        }
        catch (BufferOverflowException boe) {
            // Only BufferOverflowException is handled; rewinding drops the partial row, and 0
            // tells the caller the row was not added.
            LOGGER.debug(Markers.WRITE_SNAPSHOTS,
                    "Request Data Buffer full. Dropping data. Buffer Size: " + outStream.capacity() + " bytes");
            outStream.position(initialPosition);
            return 0;
        }
        return 1;
    }

    /**
     * Appends one requestdata_exitcall row in the field order of doRequestExitCallInsert.
     * exitcallId and snapshotId are written near the end because that is where id and request_id
     * sit in that column list. Returns 1, or 0 after rewinding when the buffer overflows.
     */
    public int addSnapshotExitCall(MonitoredByteBuffer outStream, long exitcallId, long snapshotId, long startTime, SnapshotExitCall exitCall)
            throws IOException {
        int initialPosition = outStream.position();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(
                    "Adding agent upload to data stream for inserting snapshot exit calls into DB: Timestamp (millis): " +
                            startTime + " Time: " + new Date(startTime) +
                    " Snapshot id : " + snapshotId);
        }
        try {
            outStream.put(Long.toString(startTime).getBytes());
            outStream.put((byte) ',');

            TransactionExitPointCall type = exitCall.getExitPointCall();
            // Custom exit points store null for the type and are identified by
            // custom_exit_point_id in the next field instead.
            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, (type.isCustomExitPoint() ? null :
                    type.getExitPointType()));
            outStream.put((byte) ',');
            outStream.put(Long.toString(exitCall.getCustomExitPointId()).getBytes());
            outStream.put((byte) ',');
            String str = exitCall.getDetailString();
            // A missing detail string is replaced by the two-character text backslash-N before hex
            // encoding, so convertToHex always receives bytes; the load statement UNHEXes @details
            // into detail_string.
            if(str == null) str = "\\N";
            outStream.put(PerfDataUtils.convertToHex(str.getBytes()));
            outStream.put((byte) ',');

            // Properties are also persisted as a string in the exit call table.
            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, exitCall.getPropertiesAsString());
            outStream.put((byte) ',');

            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, exitCall.getToComponentId());
            outStream.put((byte) ',');
            outStream.put(Integer.toString(exitCall.getTimeTakenInMillis()).getBytes());
            outStream.put((byte) ',');
            outStream.put(Integer.toString(exitCall.getCount()).getBytes());
            outStream.put((byte) ',');
            outStream.put(Integer.toString(exitCall.getErrorCount()).getBytes());
            outStream.put((byte) ',');

            // Error details get the same placeholder and hex handling and are loaded through
            // @err_details into error_details.
            str = exitCall.getErrorDetails();
            if(str == null) str = "\\N";
            outStream.put(PerfDataUtils.convertToHex(str.getBytes()));
            outStream.put((byte) ',');

            outStream.put(Long.toString(exitcallId).getBytes());
            outStream.put((byte) ',');
            outStream.put(Long.toString(snapshotId).getBytes());
            outStream.put((byte) ',');

            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, exitCall.getSnapshotSequenceCounter());
            outStream.put((byte) ',');
            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, exitCall.getCallingMethod());
            outStream.put((byte) ',');

            outStream.put((byte) ';');
        }
        catch (BufferOverflowException boe) {
            LOGGER.debug(Markers.WRITE_SNAPSHOTS,
                    "Snapshot ExitCall Data Buffer full. Dropping data. Buffer Size: " + outStream.capacity() + " bytes");
            outStream.position(initialPosition);
            return 0;
        }
        return 1;
    }


    /**
     * Appends requestdata_properties rows for every populated collection on reqdata, each group
     * under its own type label. It then writes stack traces, service endpoint ids, end-to-end
     * data, thread pool data and the end-segment marker. result is overwritten by each group, so
     * it reports only the last group assigned to it. For example, if Http Parameter overflows (0)
     * and a later Cookie group fits (1), the method returns 1.
     */
    public int addRequestProps(MonitoredByteBuffer outStream,long requestId, long startTime, RequestSegmentData reqdata)
            throws IOException {

        int result = 1;

        if(reqdata.getErrorIDs() != null) {
            // Error IDs carry their values in prop_num rather than in the pair: each row gets name
            // "Error IDs" and an empty value. For errorIDs {7, 9} the two rows get prop_num 7 and
            // 9.
            NameValuePair[] errorIDArray = new NameValuePair[ reqdata.getErrorIDs().length ];
            for( int pos = 0; pos < reqdata.getErrorIDs().length; pos++ ) {
                errorIDArray[pos] = new NameValuePair("Error IDs", "");
            }
            result = addRequestProperty(outStream, requestId, startTime, "Error IDs", errorIDArray,
                    reqdata.getErrorIDs(), null);
        }
        // Each remaining collection is written only when non-null, as one group whose rows share
        // the type label given here.
        if(reqdata.getErrorDetails() != null) {
            result = addRequestProperty(outStream, requestId, startTime, "Error Detail", reqdata.getErrorDetails(), null, null);
        }
        if(reqdata.getHttpParameters() != null) {
            result = addRequestProperty(outStream, requestId, startTime, "Http Parameter", reqdata.getHttpParameters(), null, null);
        }
        if(reqdata.getBusinessData() != null) {
            result = addRequestProperty(outStream, requestId, startTime, "Business Data", reqdata.getBusinessData(), null, null);
        }
        if(reqdata.getCookies() != null) {
            result = addRequestProperty(outStream, requestId, startTime, "Cookie", reqdata.getCookies(), null, null);
        }
        if(reqdata.getHttpHeaders() != null) {
            result = addRequestProperty(outStream, requestId, startTime, "Http Header", reqdata.getHttpHeaders(), null, null);
        }
        if(reqdata.getSessionKeys() != null) {
            result = addRequestProperty(outStream, requestId, startTime, "Session Key", reqdata.getSessionKeys(), null, null);
        }
        if(reqdata.getResponseHeaders() != null) {
            result = addRequestProperty(outStream, requestId, startTime, "Response Header", reqdata.getResponseHeaders(), null, null);
        }
        if(reqdata.getLogMessages() != null) {
            result = addRequestProperty(outStream, requestId, startTime, "Log Message", reqdata.getLogMessages(), null, null);
        }
        if(reqdata.getTransactionProperties() != null) {
            result = addRequestProperty(outStream, requestId, startTime, "Transaction Property", reqdata.getTransactionProperties(), null, null);
        }
        if(reqdata.getTransactionEvents() != null) {
            result = addRequestProperty(outStream, requestId, startTime, "Transaction Event", reqdata.getTransactionEvents(), null, null);
        }
        if(reqdata.getDotnetProperty() != null) {
            result = addRequestProperty(outStream, requestId, startTime, "Dotnet Property", reqdata.getDotnetProperty(), null, null);
        }
        // Both helpers return nothing, so their overflow outcome never reaches result; each
        // returns early for a null array, and addServiceEndpointIds also for an empty one.
        addStackTraces(outStream, requestId, startTime, reqdata.getStackTraces());
        addServiceEndpointIds(outStream, requestId, startTime, reqdata.getServiceEndPointIds());

        {
            // A latency of -1 is treated as absent, and the row is also skipped when no user
            // experience value is present.
            long e2eLatency = reqdata.getEndToEndLatency();
            String e2eUserExperience = reqdata.getEndToEndUserExperience();
            if (e2eLatency != -1 && e2eUserExperience != null) {
                addEndToEndData(outStream, requestId, startTime, e2eLatency, e2eUserExperience, reqdata.getRequestGUID());
            }
            // addThreadPoolData and addEndSegmentData write through the single-pair overload,
            // which has no overflow handling. A BufferOverflowException raised there is not caught
            // in this method and reaches the caller.
            addThreadPoolData(outStream, requestId, startTime, reqdata.getThreadPoolName(), reqdata.getThreadPoolWaitTime());

            if (reqdata.isEndSegment()) {
                addEndSegmentData(outStream, requestId, startTime);
            }
        }

        return result;
    }

    /**
     * Writes one End To End Latency row whose name is the request GUID, whose value is null, whose
     * prop_num is the latency and whose prop_str is the user experience string.
     */
    private void addEndToEndData(MonitoredByteBuffer outStream, long requestId, long startTime, long latency, String userExp, String guid)
            throws IOException {
        final String latencyPropertyType = "End To End Latency";
        NameValuePair nameValuePair = new NameValuePair(guid, null);
        addRequestProperty(outStream, requestId, startTime, "End To End Latency", new NameValuePair[] { nameValuePair }, new long[] { latency }, new String[] { userExp });
    }

    /**
     * Thread pool facts are stored as Transaction Property rows with prop_num 0 and a null
     * prop_str. A null pool name writes no name row, and a wait time of 0 or less writes no
     * wait-time row.
     */
    private void addThreadPoolData(MonitoredByteBuffer outStream, long requestId, long startTime, String threadPoolName, long threadPoolWaitTime) {
        if(threadPoolName != null) {
            addRequestProperty(outStream, requestId, startTime, "Transaction Property", new NameValuePair("Thread Pool Name", threadPoolName), 0, null);
        }
        if(threadPoolWaitTime > 0) {
            addRequestProperty(outStream, requestId, startTime, "Transaction Property", new NameValuePair("Thread Pool Wait Time", threadPoolWaitTime), 0, null);
        }
    }

    /**
     * Marks the segment as the end segment with a single Transaction Property row named End
     * Segment.
     */
    private void addEndSegmentData(MonitoredByteBuffer outStream, long requestId, long startTime) {
        addRequestProperty(outStream, requestId, startTime, "Transaction Property", new NameValuePair("End Segment", true), 0, null);
    }

    /**
     * Each endpoint id becomes a row named SEP Ids with an empty value and the id in prop_num;
     * ArrayUtils.isEmpty returns true for both null and empty arrays, so either writes nothing.
     */
    private void addServiceEndpointIds(MonitoredByteBuffer outStream, long requestId, long startTime, long[] sepIds)
            throws IOException {
        if(ArrayUtils.isEmpty(sepIds)) {
            return;
        }
        NameValuePair[] pairs = new NameValuePair[sepIds.length];
        for(int pos = 0; pos < sepIds.length; pos++) {
            pairs[pos] = new NameValuePair("SEP Ids", "");
        }
        addRequestProperty(outStream, requestId, startTime, "SEP Ids", pairs, sepIds, null);
    }

    /**
     * Fills the two caller-supplied arrays in parallel from stackTraces: each pair holds the
     * exception message and the matching id slot holds the diagnostic data id. Both arrays must be
     * at least as long as stackTraces, or an ArrayIndexOutOfBoundsException follows.
     */
    public static void populateStackTraceProperties(NameValuePair[] nameValuePairs, long[] ids, StackTrace[] stackTraces){
        for(int pos = 0; pos < stackTraces.length; pos++){
            nameValuePairs[pos] = new NameValuePair("Stack Traces", stackTraces[pos].getExceptionMessage());
            ids[pos] = stackTraces[pos].getApplicationDiagnosticDataId();
        }
    }

    /**
     * Writes one Stack Traces row per trace with the diagnostic data id as prop_num. A null array
     * writes nothing, while an empty one reaches addRequestProperty and produces no rows.
     */
    private void
    addStackTraces(MonitoredByteBuffer outStream, long requestId, long startTime, StackTrace[] stackTraces)
            throws IOException {
        if (stackTraces == null) {
            return;
        }
        NameValuePair[] pairs = new NameValuePair[stackTraces.length];
        long[] ids = new long[stackTraces.length];
        populateStackTraceProperties(pairs, ids, stackTraces);
        addRequestProperty(outStream, requestId, startTime, "Stack Traces", pairs, ids, null);
    }

    /**
     * Writes one row per pair, all under the same type. props1 and props2 are optional parallel
     * arrays that, when given, must be at least as long as pairs; when null, prop_num defaults to
     * 0 and prop_str to the backslash-N text. An overflow anywhere rewinds past every row of the
     * group, so the group is written whole or not at all, and 0 is returned.
     */
    public int addRequestProperty(MonitoredByteBuffer outStream, long requestId, long startTime, String type, NameValuePair [] pairs, long [] props1, String [] props2)
    {
        int initialPosition = outStream.position();
        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug(
                    "Adding agent upload to data stream for inserting request data property into DB: Timestamp (millis): " +
                            startTime + " Time: " + new Date(startTime) +
                            " Request Data type : " + type +
                            "  requestid = " + requestId);
        }
        try
        {
            for( int pos = 0; pos < pairs.length; pos++ ) {
                NameValuePair pair = pairs[pos];
                String prop2 = "\\N";
                long prop1 = 0;

                if( props1 != null ) {
                    prop1 = props1[pos];
                }

                if( props2 != null ) {
                    prop2 = props2[pos];
                }

                addRequestProperty(outStream, requestId, startTime, type, pair, prop1, prop2);
            }

        }
        catch( BufferOverflowException boe)
        {
            LOGGER.debug(Markers.WRITE_SNAPSHOTS, "Request Data Properties Buffer full. Dropping data. Buffer Size: " + outStream.capacity() + " bytes");
            outStream.position( initialPosition );
            return 0;
        }
        return 1;
    }

    /**
     * Writes one properties row in the column order of doRequestPropertiesInsert: start time,
     * request id, type, name, value, prop_num, prop_str. It does no rewinding itself, so on
     * overflow a partial row remains unless the caller resets the position, as the array overload
     * does.
     */
    public void addRequestProperty(MonitoredByteBuffer outStream, long requestId, long startTime, String type, NameValuePair pair, long prop1, String prop2) {
        outStream.put(Long.toString(startTime).getBytes());
        outStream.put((byte) ',');
        outStream.put(Long.toString(requestId).getBytes());
        outStream.put((byte) ',');
        PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, type);
        outStream.put((byte) ',');
        PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, pair.getName());
        outStream.put((byte) ',');
        PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, pair.getValue());
        outStream.put((byte) ',');

        outStream.put(Long.toString(prop1).getBytes());
        outStream.put((byte) ',');
        // prop_str goes through the same string helper as the other text fields, so a null prop2,
        // as passed by addThreadPoolData, reaches that helper unchanged.
        PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, prop2);
        outStream.put((byte) ',');

        outStream.put((byte) ';');
    }

    /**
     * Appends one parent_snapshot_to_rsd_mapping row; a null parentSnapshotGuid or localRsdGuid
     * returns -1 before anything is written. The exit sequence is written twice, as text and as
     * the value AEntity.computeSha1ForStringLowerCase derives from it, to fill both exit sequence
     * columns. Returns 1 on success and 0 after rewinding on overflow.
     */
    public int addRequestParentSnapshotToRsdMapping(MonitoredByteBuffer byteBuffer, String parentSnapshotGuid, String parentSnapshotExitSequence, String localRsdGuid, long rsdId, long serverStartTime) {
        int initialPosition = byteBuffer.position();
        if(parentSnapshotGuid == null || localRsdGuid == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(Markers.WRITE_SNAPSHOTS,
                        "Request Data Parent Snapshot properties are invalid. Dropping data. Buffer Size: {} bytes", byteBuffer.capacity());
            }
            byteBuffer.position( initialPosition );
            return -1;
        }

        if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("Adding agent upload to data stream for inserting request data into DB: Timestamp (millis): {}, Time: {}, Request Data GUID : {}", serverStartTime, new Date(serverStartTime), localRsdGuid);
        }

        try
        {
            byteBuffer.put(Long.toString(serverStartTime).getBytes());
            byteBuffer.put((byte) ',');

            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(byteBuffer, parentSnapshotGuid);
            byteBuffer.put((byte) ',');

            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(byteBuffer, parentSnapshotExitSequence);
            byteBuffer.put((byte) ',');

            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(byteBuffer, AEntity.computeSha1ForStringLowerCase(parentSnapshotExitSequence));
            byteBuffer.put((byte) ',');

            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(byteBuffer, localRsdGuid);
            byteBuffer.put((byte) ',');

            byteBuffer.put(Long.toString(rsdId).getBytes());
            byteBuffer.put((byte) ',');

            byteBuffer.put((byte) ';');

            return 1;
        }
        catch( BufferOverflowException boe)
        {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(Markers.WRITE_SNAPSHOTS,
                        "Request Data Parent Snapshot Properties Buffer full. Dropping data. Buffer Size: {} bytes", byteBuffer.capacity());
            }
            byteBuffer.position( initialPosition );
            return 0;
        }
    }

    /**
     * The four load methods differ only in target table and column list. Columns prefixed with @
     * are read into user variables and converted by SET ... UNHEX, matching the hex text written
     * for snapshot data, truncation message, details and error details.
     */
    public int doRequestInsert(int threadPos, MonitoredByteBuffer buf) {
        return doInsert(threadPos, buf, "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' INTO TABLE requestdata_summary FIELDS TERMINATED BY ',' LINES TERMINATED BY ';'   (ts_ms, guid, id, node_id, application_component_id, application_id, bt_id, first_in_chain, error_occured, error_summary,  summary, time_taken_millis, cpu_time_taken_millis, original_length, has_snapshot, @snap_data, call_chain, unresolved_call_in_call_chain, async,  local_id, request_user_experience, session_guid, deep_dive_policy, delayed_deep_dive, delayed_deep_dive_offset, exit_calls_data_truncated, @exit_calls_data_truncated_msg, snapshot_exit_sequence, url, session_id, security_id, thread_id, thread_name, warning_threshold, critical_threshold, stall_dump, local_time) SET exit_calls_data_truncated_message = UNHEX(@exit_calls_data_truncated_msg), snapshot_data = UNHEX(@snap_data) "); }
    public int doRequestExitCallInsert(int threadPos, MonitoredByteBuffer buf) {
        return doInsert(threadPos, buf, "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' INTO TABLE requestdata_exitcall FIELDS TERMINATED BY ',' LINES TERMINATED BY ';'   (ts_ms, exitpoint_type, custom_exit_point_id, @details, properties_string, to_comp_id, time_taken_millis, count, error_count, @err_details, id,request_id, snapshot_sequence_counter, calling_method) SET detail_string = UNHEX(@details), error_details = UNHEX(@err_details) "); }
    public int doRequestPropertiesInsert(int threadPos, MonitoredByteBuffer buf) {
        return doInsert(threadPos, buf, "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' INTO TABLE requestdata_properties FIELDS TERMINATED BY ',' LINES TERMINATED BY ';'   (ts_ms, request_id, type, name, value, prop_num, prop_str )  "); }

    /**
     * Column order matches addRequestParentSnapshotToRsdMapping; none of its fields are
     * hex-encoded, so there is no SET clause.
     */
    public int doParentSnapshotToRsdMappingInsert(int threadPos, MonitoredByteBuffer buf) {
        return doInsert(threadPos, buf, "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' INTO TABLE parent_snapshot_to_rsd_mapping FIELDS TERMINATED BY ',' LINES TERMINATED BY ';'   (ts_ms, parent_snapshot_guid, parent_snapshot_exit_sequence, parent_snapshot_exit_sequence_sha1, snapshot_guid, rsd_id)  "); }

    /**
     * Bulk-loads the contents of buf with the given LOAD DATA statement on one shard. The shard
     * index is threadPos modulo the shard count, so threadPos 5 with 2 shards uses shard 1 and
     * each thread position maps to a fixed shard. Returns the count from
     * PerfDataUtils.insertBytesUsingSql, or 0 when a SQLException is logged. The connection is
     * closed in every case.
     */
    public int doInsert(int threadPos, MonitoredByteBuffer buf, String sql)
    {
        int count = 0;
        Connection conn = null;
        try
        {
            if (LOGGER.isDebugEnabled()) {
                // buf.position() is reported as the size, i.e. the number of bytes appended so
                // far.
                LOGGER.debug("Executing bulk load of request data, buffer size: " + buf.position());
            }
            int shardID = threadPos % shardConn.getShardSize();
            DataSource shardDS = shardConn.getShardDataSource(shardID);
            conn = shardDS.getConnection();
            count = PerfDataUtils.insertBytesUsingSql(buf, conn, sql);
        }
        catch (SQLException ex)
        {
            LOGGER.error("ID000499: request data insert failed: ", ex);
        }
        finally
        {
            PerfDataUtils.close(conn);
        }
        return count;
    }

    /**
     * Reserves size ids from a metadata counter in one transaction. getQuery reads the current
     * value from its first column, updateQuery stores current plus size as its first parameter,
     * and that new value is returned. For a stored 1000 and size 50 it stores and returns 1050,
     * and with no row the current value counts as 0, giving 50. Returns 0 without touching the
     * database when shardConn is null.
     */
    public long getNewRequestDataIds(int size, String getQuery, String updateQuery) throws SQLException, InternalServerException {
        long result = 0;
        boolean isAutoCommit = true;
        Connection conn = null;

        if(shardConn == null) {
            return result;
        }
        try {
            conn = shardConn.getMetadataDataSource().getConnection();
            // Auto-commit is switched off so the read and the update commit together; the original
            // setting is restored in finally before the connection is closed.
            isAutoCommit = conn.getAutoCommit();
            if(isAutoCommit) {
                conn.setAutoCommit(false);
            }
            try (PreparedStatement stmt = conn.prepareStatement(getQuery)) {
                try (ResultSet rs = stmt.executeQuery()) {
                    // Only the first row of the query result is read; any further rows are
                    // ignored.
                    if (rs.next()) {
                        result = rs.getLong(1);
                    }
                }
            }
            try (PreparedStatement stmt = conn.prepareStatement(updateQuery)) {
                stmt.setLong(1, result + size);
                stmt.executeUpdate();
            }
            result += size;
            conn.commit();
        }
        catch(SQLException e) {
            // On SQL failure the transaction is rolled back before the exception is rethrown, so
            // the counter update is not committed.
            if(conn != null)
                conn.rollback();
            throw e;
        }
        finally {
            if(conn != null) {
                try {
                    conn.setAutoCommit(isAutoCommit);
                } catch (SQLException e) {
                    LOGGER.warn("Could not restore auto-commit on request data sequence connection", e);
                }
            }
            PerfDataUtils.close(conn);
        }
        return result;
    }

    /**
     * Overwrites the counter with latestId through updateQuery's first parameter; statement and
     * connection are closed even when the update throws.
     */
    public void setLatestRequestDataId(long latestId, String updateQuery) throws SQLException, InternalServerException {
        PreparedStatement stmt = null;
        Connection conn = null;

        try {
            conn = shardConn.getMetadataDataSource().getConnection();
            stmt = conn.prepareStatement(updateQuery);
            stmt.setLong(1, latestId);
            stmt.executeUpdate();
        }
        finally {
            PerfDataUtils.close(stmt, null);
            PerfDataUtils.close(conn);
        }
    }

    /**
     * Moves the given requests from the live summary, exit call and properties tables into their
     * archive counterparts. Each query keeps an <IN> token for the id list and is passed, with the
     * ids, to MemoryDataStoreUtil.archive through archive. The three copy queries come before the
     * delete in the array. A null array does nothing.
     */
    public void archiveRequests(long[] requestIds) throws ServerException{
        if(requestIds == null) {
            return;
        }

        RequestMemoryDataStore store = RequestMemoryDataStore.getMemoryDataStore();
        String summaryArchiveQuery = "INSERT INTO requestdata_archive_summary " +
            "(ts_ms, guid, id, node_id, application_component_id, application_id, bt_id, first_in_chain, error_occured, error_summary, summary, time_taken_millis, cpu_time_taken_millis, original_length, has_snapshot, snapshot_data, call_chain, unresolved_call_in_call_chain, async, local_id, request_user_experience, session_guid, deep_dive_policy, delayed_deep_dive, delayed_deep_dive_offset, exit_calls_data_truncated, exit_calls_data_truncated_message, snapshot_exit_sequence, url, session_id, security_id, thread_id, thread_name, warning_threshold, critical_threshold, stall_dump, local_time) " +
            "SELECT ts_ms, guid, id, node_id, application_component_id, application_id, bt_id, first_in_chain, error_occured, error_summary, summary, time_taken_millis, cpu_time_taken_millis, original_length, has_snapshot, snapshot_data, call_chain, unresolved_call_in_call_chain, async, local_id, request_user_experience, session_guid, deep_dive_policy, delayed_deep_dive, delayed_deep_dive_offset, exit_calls_data_truncated, exit_calls_data_truncated_message, snapshot_exit_sequence, url, session_id, security_id, thread_id, thread_name, warning_threshold, critical_threshold, stall_dump, local_time " +
            "FROM requestdata_summary " +
            "WHERE id in <IN> ";
        String exitCallArchiveQuery = "INSERT INTO requestdata_archive_exitcall " +
            "(ts_ms, id, exitpoint_type, custom_exit_point_id, detail_string, properties_string, to_comp_id, time_taken_millis, count, error_count, calling_method, error_details, request_id, snapshot_sequence_counter) " +
            "SELECT ts_ms, id, exitpoint_type, custom_exit_point_id, detail_string, properties_string, to_comp_id, time_taken_millis, count, error_count, calling_method, error_details, request_id, snapshot_sequence_counter " +
            "FROM requestdata_exitcall " +
            "WHERE request_id in <IN> ";
        String propArchiveQuery = "INSERT INTO requestdata_archive_properties (ts_ms, request_id, type, name, value, prop_num, prop_str) " +
            "SELECT ts_ms, request_id, type, name, value, prop_num, prop_str " +
            "FROM requestdata_properties " +
            "WHERE request_id in <IN> ";
        // One DELETE removes a summary row together with its exit calls and properties. The LEFT
        // JOINs let summary rows with no child rows still be deleted, and the joins match on ts_ms
        // as well as the request id.
        String deleteQuery = "DELETE S, E, P " +
            "FROM requestdata_summary S " +
            "LEFT JOIN requestdata_exitcall E ON E.request_id = S.id AND E.ts_ms = S.ts_ms " +
            "LEFT JOIN requestdata_properties P ON P.request_id = S.id AND P.ts_ms = S.ts_ms " +
            "WHERE S.id in <IN> ";

        archive(requestIds, store, new String[] {summaryArchiveQuery, exitCallArchiveQuery, propArchiveQuery, deleteQuery});
    }

    /**
     * Null or empty ids return early. Otherwise the ids are boxed into a HashSet, so duplicates
     * collapse before MemoryDataStoreUtil.archive receives them with the store, shard connection
     * and queries.
     */
    protected void archive(long[] ids, ISnapshotMemoryDataStore store, String[] queries) throws ServerException {
        if(ids == null || ids.length == 0) {
            return;
        }
        Set<Long> idSet = new HashSet<>();
        Collections.addAll(idSet, ArrayUtils.toObject(ids));
        MemoryDataStoreUtil.archive(store, idSet, shardConn, queries);
    }
}
