/*
 * Turns one result-set row into an EventSummary by copying its columns one to one. The text
 * columns event_type, severity and, when present, triggered_entity_type are converted with
 * Enum.valueOf, so a value that matches no constant makes the mapping throw. A null event_type or
 * severity also makes it throw.
 */
package com.appdynamics.eventsvc.sql.event;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventSummary;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

public class EventSummaryMapper implements ResultSetMapper<EventSummary>
{
    @Override
    public EventSummary map(int index, ResultSet resultSet, StatementContext ctx) throws SQLException
    {
        EventSummary eventSummary = new EventSummary();
        eventSummary.setId(resultSet.getLong("id"));
        // ts_min is passed to Date(long), which reads it as epoch milliseconds.
        eventSummary.setEventTime(new Date(resultSet.getLong("ts_min")));
        eventSummary.setEventType(EventType.valueOf(resultSet.getString("event_type")));
        eventSummary.setSeverity(NotificationSeverity.valueOf(resultSet.getString("severity")));
        eventSummary.setEventSummary(resultSet.getString("summary"));
        // ResultSet.getBoolean returns false for a SQL NULL, so a null flag reads as not marked.
        eventSummary.setMarkedAsRead(resultSet.getBoolean("marked_as_read"));
        eventSummary.setMarkedAsResolved(resultSet.getBoolean("marked_as_resolved"));
        // getLong returns 0 for a SQL NULL, so a missing end time shows up as 0.
        eventSummary.setEndTime(resultSet.getLong("end_time"));
        eventSummary.setSubType(resultSet.getString("sub_type"));

        String triggeredTypeString = resultSet.getString("triggered_entity_type");
        // The triggered entity is set only when the type column is neither null nor whitespace,
        // and its id is read only in that case. Otherwise the summary keeps no triggered entity.
        if (StringUtils.isNotBlank(triggeredTypeString)){
            eventSummary.setTriggeredEntity(new EntityDefinition(EntityType.valueOf(triggeredTypeString), resultSet.getLong("triggered_entity_id")));
        }

        eventSummary.setGuid(resultSet.getString("guid"));
        return eventSummary;
    }
}
