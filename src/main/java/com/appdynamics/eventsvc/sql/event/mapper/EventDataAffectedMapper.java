/*
 * JDBI v2 row mapper that turns each result row's event_id, entity_id and entity_type columns,
 * read by name, into one EventDataAffected; getInt yields 0 for a NULL entity_id.
 */
package com.appdynamics.eventsvc.sql.event.mapper;

import com.appdynamics.eventsvc.sql.event.dto.EventDataAffected;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

public class EventDataAffectedMapper implements ResultSetMapper<EventDataAffected> {
    @Override
    public EventDataAffected map(int index, ResultSet rs, StatementContext ctx) throws SQLException {
        return new EventDataAffected(rs.getLong("event_id"), rs.getInt("entity_id"), rs.getString("entity_type"));
    }
}
