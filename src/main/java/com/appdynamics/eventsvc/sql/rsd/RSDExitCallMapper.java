/*
 * Builds one SnapshotExitCall from each row of an exit-call table, reading columns by name, and
 * returns it paired with the row's request_id as an RSDAppender.ExitCall. Text columns that may be
 * large are read as character streams. If reading one of them fails, that field is set to null and
 * the error is logged instead of failing the row.
 */
package com.appdynamics.eventsvc.sql.rsd;

import com.google.common.io.CharStreams;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;

import java.io.IOException;
import java.io.Reader;
import java.sql.ResultSet;
import java.sql.SQLException;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.jdbi.v3.core.mapper.RowMapper;
import org.jdbi.v3.core.statement.StatementContext;

@Slf4j
public class RSDExitCallMapper implements RowMapper<RSDAppender.ExitCall> {

    @Override
    public RSDAppender.ExitCall map(ResultSet rs, StatementContext ctx) throws SQLException {
        long rsdId = rs.getLong("request_id");
        SnapshotExitCall exitCall = new SnapshotExitCall();
        String exitPointTypeString = rs.getString("exitpoint_type");
        // A non-blank exitpoint_type names the exit point; otherwise custom_exit_point_id is used,
        // and getInt gives 0 when that column is NULL.
        if (StringUtils.isNotBlank(exitPointTypeString)) exitCall.setExitPointName(exitPointTypeString);
        else exitCall.setCustomExitPointId(rs.getInt("custom_exit_point_id"));


        // getCharacterStream returns null for a SQL NULL column, leaving detailString unset;
        // otherwise CharStreams reads the whole stream into one String.
        Reader detailReader = rs.getCharacterStream("detail_string");
        if (detailReader != null) {
            try {
                exitCall.setDetailString(CharStreams.toString(detailReader));
            } catch (IOException e) {
                exitCall.setDetailString(null);
                // The row id is looked up only to give the log some context; mapping then carries
                // on with the remaining columns.
                log.error("Error parsing 'detail_string' for RSD id={}, exitCall id={}", rsdId, rs.getLong("id"), e);
            }
        }
        exitCall.setPropertiesFromString(rs.getString("properties_string"));
        exitCall.setToComponentId(rs.getString("to_comp_id"));
        // Numeric columns read through getInt come back as 0 when they are NULL.
        exitCall.setTimeTakenInMillis(rs.getInt("time_taken_millis"));
        exitCall.setCount(rs.getInt("count"));
        exitCall.setErrorCount(rs.getInt("error_count"));
        exitCall.setCallingMethod(rs.getString("calling_method"));
        Reader errorDetailReader = rs.getCharacterStream("error_details");
        if (errorDetailReader != null) {
            try {
                exitCall.setErrorDetails(CharStreams.toString(errorDetailReader));
            } catch (IOException e) {
                log.error("Error parsing field 'error_details' for RSD id={}, exitCall id={}", rsdId, rs.getLong("id"), e);
                exitCall.setErrorDetails(null);
            }
        }
        exitCall.setSnapshotSequenceCounter(rs.getString("snapshot_sequence_counter"));

        // request_id was read first so that both the returned pair and the error logs can use it.
        return new RSDAppender.ExitCall(rsdId, exitCall);
    }

}
