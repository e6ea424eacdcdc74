/*
 * Stores and reads incidents and their evaluation states through plain JDBC on a DataSource. Each
 * public method takes its own connection and closes it before returning. No transaction is begun
 * here, so multi-statement work such as insert with states, close and delete is atomic only if the
 * connection's commit settings make it so. Writers store enums as name() text and Dates as
 * epoch-millisecond BIGINTs through setEnum and setTime; readIncident, readEvaluationStates and
 * readTime reverse this, with SQL null meaning null on both sides. Dynamic queries build IN lists
 * of placeholders and bind every value by position through bind.
 */
package com.appdynamics.alerting.incidents.impl;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.IncidentStatus;
import com.fenvetra.ee.controller.api.constants.Severity;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.Incident;
import com.fenvetra.ee.controller.api.dto.PolicyEvaluationState;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * Keeps incidents and their evaluation states in the controller database.
 *
 * <pre>
 * incident(id bigint auto_increment primary key, application_id bigint, health_rule_id bigint,
 *          name varchar(255), description text, severity varchar(32), status varchar(32),
 *          affected_entity_type varchar(64), affected_entity_id bigint, start_time bigint,
 *          detected_time bigint, end_time bigint null, war_room_guid varchar(255) null,
 *          jira_issue_id bigint null)
 * incident_evaluation_state(id bigint auto_increment primary key, incident_id bigint,
 *          severity varchar(32), start_time bigint, end_time bigint null, summary text,
 *          description text)
 * </pre>
 * Times are epoch milliseconds.
 */
public class IncidentDao {

    /**
     * The column order fixes the indexes readIncident reads, from 1 for id to 13 for
     * war_room_guid. jira_issue_id is left out and is read only by findJiraIssueIds. Reordering or
     * adding a column here means changing readIncident too.
     */
    private static final String INCIDENT_COLUMNS = "id, application_id, health_rule_id, name, description, severity, status,"
            + " affected_entity_type, affected_entity_id, start_time, detected_time, end_time, war_room_guid";

    /**
     * The twelve placeholders follow this column order, which insert binds by index. id is omitted
     * because the database generates it.
     */
    private static final String INSERT_INCIDENT = "insert into incident (application_id, health_rule_id, name, description,"
            + " severity, status, affected_entity_type, affected_entity_id, start_time, detected_time, end_time, war_room_guid)"
            + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private static final String INSERT_EVALUATION_STATE = "insert into incident_evaluation_state"
            + " (incident_id, severity, start_time, end_time, summary, description) values (?, ?, ?, ?, ?, ?)";

    private static final String SELECT_BY_ID = "select " + INCIDENT_COLUMNS + " from incident where id = ?";

    /**
     * States come in ascending start order. find passes 0 to get every state with a non-negative
     * start time. findById passes a later time to skip older states. A state with a null
     * start_time never matches.
     */
    private static final String SELECT_EVALUATION_STATES = "select severity, start_time, end_time, summary, description"
            + " from incident_evaluation_state where incident_id = ? and start_time >= ? order by start_time";

    /**
     * Newest first, so findOpen picks the most recently started open incident when several are
     * open for the same rule and entity.
     */
    private static final String SELECT_OPEN_FOR_RULE_AND_ENTITY = "select " + INCIDENT_COLUMNS + " from incident"
            + " where health_rule_id = ? and affected_entity_type = ? and affected_entity_id = ? and status = ?"
            + " order by start_time desc";

    /**
     * The status guard is bound to OPEN by close. A second close of the same incident updates no
     * row, and an incident that is already closed keeps its first status and end time.
     */
    private static final String CLOSE_INCIDENT = "update incident set status = ?, end_time = ? where id = ? and status = ?";

    /**
     * Only states without an end time are stamped; states that already ended keep their own end
     * time.
     */
    private static final String CLOSE_OPEN_EVALUATION_STATES = "update incident_evaluation_state set end_time = ?"
            + " where incident_id = ? and end_time is null";

    /**
     * Matches health rules through the policy table, so that table must be reachable on the same
     * connection.
     */
    private static final String CANCEL_FOR_SCHEDULE = "update incident set status = ?, end_time = ? where status = ?"
            + " and health_rule_id in (select id from policy where rule_schedule_id = ?)";

    /**
     * Compares start_time only. An open incident with a null start_time is never matched, because
     * comparing against null is unknown in SQL.
     */
    private static final String CANCEL_OPEN_BEFORE = "update incident set status = ?, end_time = ? where status = ? and start_time < ?";

    private static final String SET_WAR_ROOM = "update incident set war_room_guid = ? where id = ?";

    /**
     * Scoped by application, so the same key on another application's incidents is kept.
     */
    private static final String CLEAR_WAR_ROOM = "update incident set war_room_guid = null where war_room_guid = ? and application_id = ?";

    private static final String SELECT_WAR_ROOM_INCIDENTS = "select id from incident where war_room_guid = ? and application_id = ? order by id";

    /**
     * Open incidents have a null end_time and never qualify. The limit caps the result, and
     * ordering by id makes the rows inside the cap deterministic.
     */
    private static final String SELECT_ENDED_BEFORE = "select id from incident where end_time is not null and end_time < ? order by id limit ?";

    private static final String SELECT_APP_INCIDENT_IDS = "select id from incident where application_id = ?";

    private final DataSource dataSource;

    public IncidentDao(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Inserts the incident row, reads back its generated id, then inserts each evaluation state
     * under that id on the same connection. The id is returned but not set on the passed incident.
     * A null status is stored as OPEN, and a null detected time falls back to the start time: a
     * start time of 1000 with no detected time stores 1000 in both columns.
     */
    public long insert(Incident incident) throws SQLException {
        try (Connection connection = dataSource.getConnection()) {
            long id;
            try (PreparedStatement statement = connection.prepareStatement(INSERT_INCIDENT, Statement.RETURN_GENERATED_KEYS)) {
                statement.setLong(1, incident.getApplicationId());
                statement.setLong(2, incident.getHealthRuleId());
                statement.setString(3, incident.getName());
                statement.setString(4, incident.getDescription());
                setEnum(statement, 5, incident.getSeverity());
                setEnum(statement, 6, incident.getStatus() != null ? incident.getStatus() : IncidentStatus.OPEN);
                EntityDefinition affected = incident.getAffectedEntityDefinition();
                // Without an affected entity, the type column is null but the id column is 0
                // rather than null. readIncident then builds no entity definition, because it
                // checks only the type.
                setEnum(statement, 7, affected != null ? affected.getEntityType() : null);
                statement.setLong(8, affected != null ? affected.getEntityId() : 0L);
                setTime(statement, 9, incident.getStartTime());
                setTime(statement, 10, incident.getDetectedTme() != null ? incident.getDetectedTme() : incident.getStartTime());
                setTime(statement, 11, incident.getEndTime());
                statement.setString(12, incident.getWarRoomGuid());
                statement.executeUpdate();
                try (ResultSet keys = statement.getGeneratedKeys()) {
                    // Fails rather than attach states to an unknown id. The incident insert has
                    // already been executed at this point.
                    if (!keys.next()) {
                        throw new SQLException("No id generated for incident " + incident.getName());
                    }
                    id = keys.getLong(1);
                }
            }
            // States are written one statement each, after the incident. A failure part way leaves
            // the incident and the states before it as written, unless the caller's transaction
            // rolls them back.
            if (incident.getEvaluationStates() != null) {
                for (PolicyEvaluationState state : incident.getEvaluationStates()) {
                    insertEvaluationState(connection, id, state);
                }
            }
            return id;
        }
    }

    /**
     * Adds one state to an incident on a fresh connection. Nothing checks that the incident
     * exists.
     */
    public void insertEvaluationState(long incidentId, PolicyEvaluationState state) throws SQLException {
        try (Connection connection = dataSource.getConnection()) {
            insertEvaluationState(connection, incidentId, state);
        }
    }

    /**
     * Shared by insert and the public overload, so a state is written the same way on both paths.
     */
    private static void insertEvaluationState(Connection connection, long incidentId, PolicyEvaluationState state) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(INSERT_EVALUATION_STATE)) {
            statement.setLong(1, incidentId);
            setEnum(statement, 2, state.getSeverity());
            setTime(statement, 3, state.getStartTime());
            setTime(statement, 4, state.getEndTime());
            statement.setString(5, state.getSummary());
            statement.setString(6, state.getDescription());
            statement.executeUpdate();
        }
    }

    /**
     * @param evalStatesFrom evaluation states starting before this time are left out; null leaves
     *                       out all of them
     */
    public Incident findById(long incidentId, Long evalStatesFrom) throws SQLException {
        // Returns null when no row has the id. States are read on the same connection only for a
        // found incident: with evalStatesFrom 5000, states starting at 5000 or later are attached
        // in start order.
        try (Connection connection = dataSource.getConnection()) {
            Incident incident = null;
            try (PreparedStatement statement = connection.prepareStatement(SELECT_BY_ID)) {
                statement.setLong(1, incidentId);
                try (ResultSet resultSet = statement.executeQuery()) {
                    if (resultSet.next()) {
                        incident = readIncident(resultSet);
                    }
                }
            }
            if (incident != null && evalStatesFrom != null) {
                incident.setEvaluationStates(readEvaluationStates(connection, incidentId, evalStatesFrom));
            }
            return incident;
        }
    }

    /**
     * Incidents of an application, newest first, filtered by the given conditions; a null
     * condition does not filter.
     */
    public List<Incident> find(long applicationId, EntityType entityType, Collection<Long> entityIds, IncidentStatus status,
                               Long from, Long to, boolean withEvaluationStates) throws SQLException {
        // Starting with the application condition lets every later condition be appended with a
        // leading "and". params grows in the same order as the placeholders.
        StringBuilder sql = new StringBuilder("select ").append(INCIDENT_COLUMNS).append(" from incident where application_id = ?");
        List<Object> params = new ArrayList<>();
        params.add(applicationId);
        appendEntityAndTimeConditions(sql, params, entityType, entityIds, from, to);
        if (status != null) {
            sql.append(" and status = ?");
            // Compared by enum name, matching how insert and close store status.
            params.add(status.name());
        }
        sql.append(" order by start_time desc");
        try (Connection connection = dataSource.getConnection()) {
            // Each incident costs one extra query for its states, from time 0, so N incidents cost
            // N + 1 queries on this connection.
            List<Incident> incidents = query(connection, sql.toString(), params);
            if (withEvaluationStates) {
                for (Incident incident : incidents) {
                    incident.setEvaluationStates(readEvaluationStates(connection, incident.getId(), 0L));
                }
            }
            return incidents;
        }
    }

    /**
     * Incidents of any application whose affected entity is one of the given ones and that were
     * open at some time of the range.
     */
    public List<Incident> findForAffectedEntities(EntityType entityType, Collection<Long> entityIds, Long from, Long to)
            throws SQLException {
        // "where 1 = 1" gives the appended conditions a leading "and" to attach to. With every
        // argument null, this returns every incident of every application.
        StringBuilder sql = new StringBuilder("select ").append(INCIDENT_COLUMNS).append(" from incident where 1 = 1");
        List<Object> params = new ArrayList<>();
        appendEntityAndTimeConditions(sql, params, entityType, entityIds, from, to);
        try (Connection connection = dataSource.getConnection()) {
            return query(connection, sql.toString(), params);
        }
    }

    /**
     * Adds each condition together with its value, in placeholder order. The range test is an
     * overlap: an incident qualifies when it started at or before to and either has not ended or
     * ended at or after from. For from 100 and to 200, an incident from 50 to 120 matches, one
     * from 50 to 90 does not, and an open one started at 150 matches. A null or empty id
     * collection adds no id filter, so it matches every entity id rather than none.
     */
    private static void appendEntityAndTimeConditions(StringBuilder sql, List<Object> params, EntityType entityType,
                                                      Collection<Long> entityIds, Long from, Long to) {
        if (entityType != null) {
            sql.append(" and affected_entity_type = ?");
            params.add(entityType.name());
        }
        if (entityIds != null && !entityIds.isEmpty()) {
            // One placeholder per id: ids {7, 9} append "affected_entity_id in (?,?)" and add 7
            // and 9 in iteration order.
            sql.append(" and affected_entity_id in (").append(String.join(",", Collections.nCopies(entityIds.size(), "?"))).append(")");
            params.addAll(entityIds);
        }
        if (to != null) {
            sql.append(" and start_time <= ?");
            params.add(to);
        }
        if (from != null) {
            sql.append(" and (end_time is null or end_time >= ?)");
            params.add(from);
        }
    }

    /**
     * Needs a non-null entity definition with a non-null type. List.of also rejects a null
     * element. Returns null when nothing is open.
     */
    public Incident findOpen(long healthRuleId, EntityDefinition affectedEntity) throws SQLException {
        try (Connection connection = dataSource.getConnection()) {
            List<Incident> incidents = query(connection, SELECT_OPEN_FOR_RULE_AND_ENTITY, List.of(healthRuleId,
                    affectedEntity.getEntityType().name(), affectedEntity.getEntityId(), IncidentStatus.OPEN.name()));
            return incidents.isEmpty() ? null : incidents.get(0);
        }
    }

    /**
     * Ends an open incident and its open evaluation states.
     *
     * @return false when the incident was not open
     */
    public boolean close(long incidentId, IncidentStatus status, long endTime) throws SQLException {
        // States are ended only when the incident row actually changed, so closing an incident
        // that is already closed leaves its states as they are. For example, close(5, s, 9000) on
        // an open incident sets status s and end_time 9000, then stamps 9000 on each of its states
        // that has no end time.
        try (Connection connection = dataSource.getConnection()) {
            int updated;
            try (PreparedStatement statement = connection.prepareStatement(CLOSE_INCIDENT)) {
                statement.setString(1, status.name());
                statement.setLong(2, endTime);
                statement.setLong(3, incidentId);
                statement.setString(4, IncidentStatus.OPEN.name());
                updated = statement.executeUpdate();
            }
            if (updated > 0) {
                try (PreparedStatement statement = connection.prepareStatement(CLOSE_OPEN_EVALUATION_STATES)) {
                    statement.setLong(1, endTime);
                    statement.setLong(2, incidentId);
                    statement.executeUpdate();
                }
            }
            return updated > 0;
        }
    }

    /**
     * Returns how many incidents got status CANCELLED and the end time. Unlike close, this leaves
     * their evaluation states' end times unchanged.
     */
    public int cancelOpenForSchedule(long scheduleId, long endTime) throws SQLException {
        return update(CANCEL_FOR_SCHEDULE, IncidentStatus.CANCELLED.name(), endTime, IncidentStatus.OPEN.name(), scheduleId);
    }

    /**
     * With startedBefore 1000, open incidents that started at 999 or earlier are cancelled; one
     * that started at exactly 1000 is kept.
     */
    public int cancelOpenStartedBefore(long startedBefore, long endTime) throws SQLException {
        return update(CANCEL_OPEN_BEFORE, IncidentStatus.CANCELLED.name(), endTime, IncidentStatus.OPEN.name(), startedBefore);
    }

    /**
     * Overwrites any existing key. An unknown incident id updates no row and raises no error.
     */
    public void setWarRoom(long incidentId, String warRoomKey) throws SQLException {
        update(SET_WAR_ROOM, warRoomKey, incidentId);
    }

    /**
     * Returns how many incidents of the application held the key.
     */
    public int clearWarRoom(String warRoomKey, long applicationId) throws SQLException {
        return update(CLEAR_WAR_ROOM, warRoomKey, applicationId);
    }

    /**
     * Ids in ascending order; the list is empty when no incident of the application has the key.
     */
    public List<Long> findWarRoomIncidentIds(String warRoomKey, long applicationId) throws SQLException {
        return queryIds(SELECT_WAR_ROOM_INCIDENTS, warRoomKey, applicationId);
    }

    /**
     * Returns at most limit ids of incidents that ended before the given time, lowest ids first.
     */
    public List<Long> findEndedBefore(long endedBefore, int limit) throws SQLException {
        return queryIds(SELECT_ENDED_BEFORE, endedBefore, limit);
    }

    public List<Long> findIdsOfApplication(long applicationId) throws SQLException {
        return queryIds(SELECT_APP_INCIDENT_IDS, applicationId);
    }

    /**
     * Deletes incidents with their evaluation states; with an application id, only incidents of
     * that application.
     */
    public int delete(Long applicationId, Collection<Long> incidentIds) throws SQLException {
        // Returns before any SQL is built, because an empty list would yield "in ()". incidentIds
        // itself must not be null.
        if (incidentIds.isEmpty()) {
            return 0;
        }
        // The same placeholder list serves both statements. params holds the ids first and the
        // optional application id last, matching where their placeholders appear.
        String in = "(" + String.join(",", Collections.nCopies(incidentIds.size(), "?")) + ")";
        List<Object> params = new ArrayList<>(incidentIds);
        String deleteIncidents = "delete from incident where id in " + in;
        if (applicationId != null) {
            deleteIncidents += " and application_id = ?";
            params.add(applicationId);
        }
        try (Connection connection = dataSource.getConnection()) {
            int deleted;
            try (PreparedStatement statement = connection.prepareStatement(deleteIncidents)) {
                bind(statement, params);
                deleted = statement.executeUpdate();
            }
            // Deletes states only for ids whose incident row is gone. The unqualified incident_id
            // refers to the outer state row, because incident has no such column. For ids {1, 2}
            // where incident 2 belongs to another application, incident 1 and its states are
            // deleted, while incident 2 and its states stay.
            try (PreparedStatement statement = connection.prepareStatement(
                    "delete from incident_evaluation_state where incident_id in " + in
                            + " and not exists (select 1 from incident i where i.id = incident_id)")) {
                bind(statement, new ArrayList<>(incidentIds));
                statement.executeUpdate();
            }
            // The count covers deleted incidents only, not deleted states.
            return deleted;
        }
    }

    /**
     * Ids with no incident or no Jira issue id are left out of the map rather than mapped to null.
     * An empty collection returns an empty map without running a query.
     */
    public Map<Long, Long> findJiraIssueIds(Collection<Long> incidentIds) throws SQLException {
        Map<Long, Long> jiraIds = new HashMap<>();
        if (incidentIds.isEmpty()) {
            return jiraIds;
        }
        String sql = "select id, jira_issue_id from incident where jira_issue_id is not null and id in ("
                + String.join(",", Collections.nCopies(incidentIds.size(), "?")) + ")";
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            bind(statement, new ArrayList<>(incidentIds));
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    jiraIds.put(resultSet.getLong(1), resultSet.getLong(2));
                }
            }
        }
        return jiraIds;
    }

    /**
     * Runs one statement on its own connection and returns the affected row count. List.of rejects
     * null elements, so a null value such as a null war room key throws NullPointerException
     * before any SQL runs.
     */
    private int update(String sql, Object... params) throws SQLException {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            bind(statement, List.of(params));
            return statement.executeUpdate();
        }
    }

    /**
     * Reads the first column of each row as a long, in result order; the same null rule as update
     * applies to params.
     */
    private List<Long> queryIds(String sql, Object... params) throws SQLException {
        List<Long> ids = new ArrayList<>();
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            bind(statement, List.of(params));
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    ids.add(resultSet.getLong(1));
                }
            }
        }
        return ids;
    }

    /**
     * A LinkedHashMap keyed by id keeps the SQL order. For a repeated id, the entry stays in its
     * first position but holds the last row read.
     */
    private static List<Incident> query(Connection connection, String sql, List<Object> params) throws SQLException {
        Map<Long, Incident> incidents = new LinkedHashMap<>();
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            bind(statement, params);
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    Incident incident = readIncident(resultSet);
                    incidents.put(incident.getId(), incident);
                }
            }
        }
        return new ArrayList<>(incidents.values());
    }

    /**
     * Returns an empty array, never null, when no state matches. Severity.valueOf throws
     * IllegalArgumentException if the stored text is not a constant name.
     */
    private static PolicyEvaluationState[] readEvaluationStates(Connection connection, long incidentId, long from) throws SQLException {
        List<PolicyEvaluationState> states = new ArrayList<>();
        try (PreparedStatement statement = connection.prepareStatement(SELECT_EVALUATION_STATES)) {
            statement.setLong(1, incidentId);
            statement.setLong(2, from);
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    PolicyEvaluationState state = new PolicyEvaluationState();
                    String severity = resultSet.getString(1);
                    state.setSeverity(severity != null ? Severity.valueOf(severity) : null);
                    state.setStartTime(readTime(resultSet, 2));
                    state.setEndTime(readTime(resultSet, 3));
                    state.setSummary(resultSet.getString(4));
                    state.setDescription(resultSet.getString(5));
                    states.add(state);
                }
            }
        }
        return states.toArray(new PolicyEvaluationState[0]);
    }

    /**
     * Reads by the positions fixed in INCIDENT_COLUMNS, so it fits any select that lists those
     * columns first, in that order. The entity id at index 9 is read only when the type is
     * present.
     */
    private static Incident readIncident(ResultSet resultSet) throws SQLException {
        Incident incident = new Incident();
        incident.setId(resultSet.getLong(1));
        incident.setApplicationId(resultSet.getLong(2));
        incident.setHealthRuleId(resultSet.getLong(3));
        incident.setName(resultSet.getString(4));
        incident.setDescription(resultSet.getString(5));
        String severity = resultSet.getString(6);
        incident.setSeverity(severity != null ? Severity.valueOf(severity) : null);
        String status = resultSet.getString(7);
        incident.setStatus(status != null ? IncidentStatus.valueOf(status) : null);
        String entityType = resultSet.getString(8);
        if (entityType != null) {
            incident.setAffectedEntityDefinition(new EntityDefinition(EntityType.valueOf(entityType), resultSet.getLong(9)));
        }
        incident.setStartTime(readTime(resultSet, 10));
        incident.setDetectedTme(readTime(resultSet, 11));
        incident.setEndTime(readTime(resultSet, 12));
        incident.setWarRoomGuid(resultSet.getString(13));
        return incident;
    }

    /**
     * JDBC parameter indexes start at 1, hence i + 1. setObject lets Long, Integer and String
     * values bind with their own types.
     */
    private static void bind(PreparedStatement statement, List<Object> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            statement.setObject(i + 1, params.get(i));
        }
    }

    /**
     * Stores the constant's name, so renaming a constant makes the valueOf calls in the readers
     * throw on rows already stored.
     */
    private static void setEnum(PreparedStatement statement, int index, Enum<?> value) throws SQLException {
        if (value == null) {
            statement.setNull(index, Types.VARCHAR);
        } else {
            statement.setString(index, value.name());
        }
    }

    /**
     * Stores the Date's epoch milliseconds; no time zone is involved.
     */
    private static void setTime(PreparedStatement statement, int index, Date value) throws SQLException {
        if (value == null) {
            statement.setNull(index, Types.BIGINT);
        } else {
            statement.setLong(index, value.getTime());
        }
    }

    /**
     * getLong returns 0 for SQL NULL, so wasNull tells a null column apart from a real time of 0.
     * Without the check, an open incident's end time would read back as the epoch instead of null.
     */
    private static Date readTime(ResultSet resultSet, int index) throws SQLException {
        long value = resultSet.getLong(index);
        return resultSet.wasNull() ? null : new Date(value);
    }
}
