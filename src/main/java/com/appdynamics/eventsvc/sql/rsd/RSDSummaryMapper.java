/*
 * Maps one row of the search query into a RequestSegmentData, copying each column into its
 * matching setter. A compressed snapshot is attached only when both original_length and
 * snapshot_data are non-null. The blob's bytes are read out in full, and a read failure becomes a
 * SQLException. The flag for an unresolved call is derived from the call chain text. The
 * truncation message is read from a character stream, and if that read fails the error is logged
 * and the field is left null. The exit call array is never left null.
 */
package com.appdynamics.eventsvc.sql.rsd;

import com.google.common.io.CharStreams;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionSnapshotData;
import com.fenvetra.ee.util.io.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.jdbi.v3.core.mapper.RowMapper;
import org.jdbi.v3.core.statement.StatementContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RSDSummaryMapper implements RowMapper<RequestSegmentData> {
    private static final Logger log = LoggerFactory.getLogger(RSDSummaryMapper.class);
    
    @Override
    public RequestSegmentData map(ResultSet rs, StatementContext ctx) throws SQLException {
        RequestSegmentData requestSegmentData = new RequestSegmentData();
        requestSegmentData.setId(rs.getLong("id"));
        requestSegmentData.setServerStartTime(rs.getLong("ts_ms"));
        requestSegmentData.setRequestGUID(rs.getString("guid"));
        requestSegmentData.setApplicationComponentNodeId(rs.getLong("node_id"));
        requestSegmentData.setApplicationComponentId(rs.getLong("application_component_id"));
        requestSegmentData.setApplicationId(rs.getLong("application_id"));
        requestSegmentData.setBusinessTransactionId(rs.getLong("bt_id"));
        requestSegmentData.setFirstInChain(rs.getBoolean("first_in_chain"));
        requestSegmentData.setErrorOccured(rs.getBoolean("error_occured"));
        requestSegmentData.setErrorSummary(rs.getString("error_summary"));
        requestSegmentData.setSummary(rs.getString("summary"));
        requestSegmentData.setTimeTakenInMilliSecs(rs.getInt("time_taken_millis"));
        requestSegmentData.setCpuTimeTakenInMilliSecs(rs.getLong("cpu_time_taken_millis"));
        requestSegmentData.setHasDeepDiveData(rs.getBoolean("has_snapshot"));
        // getInt returns 0 for a SQL NULL, so wasNull is what tells an absent length apart from a
        // real one. RSDSearchQueryBuilder selects NULL here when snapshot data is not requested,
        // so no snapshot is attached in that case.
        int originalLength = rs.getInt("original_length");
        if (!rs.wasNull()) {
            Blob blob = rs.getBlob("snapshot_data");
            if (!rs.wasNull()) {
                TransactionSnapshotData compressedSnapshotData = new TransactionSnapshotData();
                compressedSnapshotData.setOriginalLength(originalLength);
                InputStream stream = blob.getBinaryStream();
                try {
                    compressedSnapshotData.setCompressedData(FileUtil.inputStreamToByteArray(stream));
                    requestSegmentData.setSnapshotData(compressedSnapshotData);
                } catch (IOException e) {
                    // Wrapping the IOException fails the mapping of this row instead of returning
                    // it without its snapshot.
                    throw new SQLException(e);
                }
            }
        }
        String callChain = rs.getString("call_chain");
        requestSegmentData.setCallChain(callChain);
        // call_chain must be non-null here, since contains is called on it directly. The flag is
        // worked out from the text, not read from the unresolved_call_in_call_chain column.
        requestSegmentData.setUnresolvedCallInCallChain(callChain.contains("{[UNRESOLVED]["));
        requestSegmentData.setAsync(rs.getBoolean("async"));
        requestSegmentData.setLocalID(rs.getInt("local_id"));
        requestSegmentData.setUserExperience(rs.getString("request_user_experience"));
        requestSegmentData.setDiagnosticSessionGUID(rs.getString("session_guid"));
        requestSegmentData.setDeepDivePolicy(rs.getString("deep_dive_policy"));
        requestSegmentData.setDelayedDeepDive(rs.getBoolean("delayed_deep_dive"));
        requestSegmentData.setDelayedDeepDiveOffSet(rs.getInt("delayed_deep_dive_offset"));
        requestSegmentData.setExitCallsDataTruncated(rs.getBoolean("exit_calls_data_truncated"));
        // A null stream means the column is SQL NULL, and then the message setter is not called.
        Reader charStream = rs.getCharacterStream("exit_calls_data_truncated_message");
        if (charStream != null) {
            try {
                requestSegmentData.setExitCallsDataTruncationMessage(CharStreams.toString(charStream));
            } catch (IOException e) {
                log.error("Error converting charStream from 'exit_calls_data_truncated_message' to String.\nRSD with id {} will have this field null", requestSegmentData.getId(), e);
                requestSegmentData.setExitCallsDataTruncationMessage(null);
            }
        }
        requestSegmentData.setSnapshotExitSequence(rs.getString("snapshot_exit_sequence"));
        requestSegmentData.setURL(rs.getString("url"));
        requestSegmentData.setHttpSessionID(rs.getString("session_id"));
        requestSegmentData.setSecurityID(rs.getString("security_id"));
        requestSegmentData.setThreadID(rs.getString("thread_id"));
        requestSegmentData.setThreadName(rs.getString("thread_name"));
        requestSegmentData.setWarningThreshold(rs.getString("warning_threshold"));
        requestSegmentData.setCriticalThreshold(rs.getString("critical_threshold"));
        requestSegmentData.setStallDump(rs.getString("stall_dump"));
        requestSegmentData.setLocalStartTime(rs.getLong("local_time"));
        // Exit calls are not read from the row. If the new object leaves them null, they are set
        // to an empty array so that callers can loop over them without a null check.
        if (requestSegmentData.getSnapshotExitCalls() == null) {
            requestSegmentData.setSnapshotExitCalls(new SnapshotExitCall[0]);
        }
        return requestSegmentData;
    }
}
