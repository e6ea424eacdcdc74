/*
 * JDBI v2 row mapper that builds one EventDataProperty per result row from its event_id, name,
 * long_value and string_value columns.
 */
package com.appdynamics.eventsvc.sql.event.mapper;

import com.appdynamics.eventsvc.sql.event.dto.EventDataProperty;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

public class EventDataPropertyMapper implements ResultSetMapper<EventDataProperty> {
    @Override
    public EventDataProperty map(int index, ResultSet rs, StatementContext ctx) throws SQLException {
        // getLong returns 0 for a SQL NULL long_value, so the boxed longValue holds 0 rather than
        // null for such rows.
        return new EventDataProperty(rs.getLong("event_id"), rs.getString("name"), rs.getLong("long_value"), rs.getString("string_value"));
    }
}
