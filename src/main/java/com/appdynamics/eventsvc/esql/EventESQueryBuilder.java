/*
 * Turns an event query scope, a list of ids, or ids plus a comment into conditions held in one
 * ESQueryConditions instance, then renders them as a select, a delete or a grouped count over the
 * events table. A factory method must be called first because the constructor is private, and
 * withLimit may follow. Each build method reads the same conditions, so several statements can be
 * built from one builder.
 */
package com.appdynamics.eventsvc.esql;

import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UserComment;

/**
 * Builds event service queries over stored events.
 */
public class EventESQueryBuilder {

    static final String EVENTS = "events";

    private final ESQueryConditions conditions = new ESQueryConditions();
    /**
     * -1 means no LIMIT clause; any value of 0 or above is written as is.
     */
    private int limit = -1;

    private EventESQueryBuilder() {
    }

    /**
     * Events within the scope's time range, matching its types, sub types, severities, guid,
     * triggered and affected entities, and archive flag.
     */
    public static EventESQueryBuilder newBuilder(EventQueryScope scope) {
        EventESQueryBuilder builder = new EventESQueryBuilder();
        ESQueryConditions c = builder.conditions;
        // A time condition is added only when the range and both of its ends are present; a
        // missing end leaves time unrestricted.
        TimeRangeSpecifier trs = scope.getTimeRange();
        if (trs != null && trs.getTimeRange() != null && trs.getTimeRange().getStartTime() != null
                && trs.getTimeRange().getEndTime() != null) {
            c.between("timestampMsec", trs.getTimeRange().getStartTime().getTime(),
                      trs.getTimeRange().getEndTime().getTime());
        }
        // The enum event types take precedence: when that array is non-empty the string form is
        // ignored. Only when it is null or empty is the string array used, and that array adds
        // nothing when it is also empty.
        if (scope.getEventTypes() != null && scope.getEventTypes().length > 0) {
            String[] names = new String[scope.getEventTypes().length];
            for (int i = 0; i < names.length; i++) {
                EventType type = scope.getEventTypes()[i];
                names[i] = type.name();
            }
            c.in("eventType", names);
        } else {
            c.in("eventType", scope.getEventTypesString());
        }
        c.in("subType", scope.getSubTypes());
        // Severities follow the same precedence of the enum array over the string array.
        if (scope.getSeverities() != null && scope.getSeverities().length > 0) {
            String[] names = new String[scope.getSeverities().length];
            for (int i = 0; i < names.length; i++) {
                NotificationSeverity severity = scope.getSeverities()[i];
                names[i] = severity.name();
            }
            c.in("severity", names);
        } else {
            c.in("severity", scope.getSeveritiesString());
        }
        if (scope.getGuid() != null) {
            c.equalsTo("guid", String.valueOf(scope.getGuid()));
        }
        // Id bounds are inclusive and are added only for positive values, so 0 leaves that end
        // open.
        if (scope.getStartingEventId() > 0) {
            c.add("id >= " + scope.getStartingEventId());
        }
        if (scope.getEndEventId() > 0) {
            c.add("id <= " + scope.getEndEventId());
        }
        addEntities(c, "triggeredEntity", scope.getTriggeredEntities());
        addEntities(c, "linkedEntities", scope.getAffectedEntities());
        // A scope that is not archived is limited to archived = false; an archived scope adds no
        // condition, so both archived and unarchived events match.
        if (!scope.isArchived()) {
            c.equalsTo("archived", false);
        }
        // A maxRows of zero or less leaves the limit at -1, so the select has no LIMIT.
        if (scope.getMaxRows() > 0) {
            builder.limit = scope.getMaxRows();
        }
        return builder;
    }

    /** The events with the given ids. */
    public static EventESQueryBuilder newBuilder(long[] ids) {
        EventESQueryBuilder builder = new EventESQueryBuilder();
        builder.conditions.in("id", ids);
        // in() skips an empty array, so without this condition the query would have no id filter
        // and would match every event.
        if (ids != null && ids.length == 0) {
            // No ids: add a condition that no event satisfies.
            builder.conditions.add("(id >= 1 AND id <= 0)");
        }
        return builder;
    }

    /** The events with the given ids that carry the given comment from the same author. */
    public static EventESQueryBuilder newBuilder(long[] ids, UserComment userComment) {
        EventESQueryBuilder builder = newBuilder(ids);
        // The comment text and the author are each matched only when non-null; a null comment
        // object leaves only the id filter.
        if (userComment != null) {
            if (userComment.getComment() != null) {
                builder.conditions.equalsTo("userComment.comment", userComment.getComment());
            }
            if (userComment.getCreatedBy() != null) {
                builder.conditions.equalsTo("userComment.createdBy", userComment.getCreatedBy());
            }
        }
        return builder;
    }

    private static void addEntities(ESQueryConditions c, String field, EntityDefinition[] entities) {
        if (entities == null || entities.length == 0) {
            return;
        }
        // Entities of types A and B with ids 5 and 7 give ((f.entityType = 'A' AND f.ids = 5) OR
        // (f.entityType = 'B' AND f.ids = 7)); the outer parentheses keep the OR group intact when
        // where() joins the conditions with AND.
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < entities.length; i++) {
            if (i > 0) {
                sb.append(" OR ");
            }
            sb.append('(').append(field).append(".entityType = ")
              .append(ESQueryConditions.quote(entities[i].getEntityType().name()))
              .append(" AND ").append(field).append(".ids = ").append(entities[i].getEntityId()).append(')');
        }
        c.add(sb.append(')').toString());
    }

    /** A limit of 0 selects no rows, which is enough when only the total count is read. */
    public EventESQueryBuilder withLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public String buildSelect() {
        return buildSelect("*");
    }

    public String buildSelect(String fields) {
        // The limit goes only into selects; buildDelete and buildCountQuery ignore it.
        return "SELECT " + fields + " FROM " + EVENTS + conditions.where() + (limit >= 0 ? " LIMIT " + limit : "");
    }

    public String buildDelete() {
        return "DELETE FROM " + EVENTS + conditions.where();
    }

    /** Event counts grouped by event type, sub type and severity. */
    public String buildCountQuery() {
        return "SELECT eventType, subType, severity, count(*) FROM " + EVENTS + conditions.where()
                + " GROUP BY eventType, subType, severity";
    }
}
