/*
 * JDBI v2 row mapper that builds one EventDataCorrelationKey per result row from the event_id,
 * key_type and key_value columns.
 */
package com.appdynamics.eventsvc.sql.event.mapper;

import com.appdynamics.eventsvc.sql.event.dto.EventDataCorrelationKey;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

public class EventDataCorrelationKeyMapper implements ResultSetMapper<EventDataCorrelationKey> {
    @Override
    public EventDataCorrelationKey map(int index, ResultSet rs, StatementContext ctx) throws SQLException {
        // Columns are read by name, so a query that renames or drops any of them makes map throw
        // SQLException.
        return new EventDataCorrelationKey(rs.getLong("event_id"), rs.getString("key_type"), rs.getString("key_value"));
    }
}
