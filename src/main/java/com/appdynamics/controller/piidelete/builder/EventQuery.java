package com.appdynamics.controller.piidelete.builder;

import com.appdynamics.controller.piidelete.dto.Entity;
import com.appdynamics.controller.piidelete.dto.EventQueryScope;
import com.appdynamics.controller.piidelete.dto.Job;
import com.appdynamics.controller.piidelete.dto.Type;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.apache.commons.collections.CollectionUtils;

/**
 * Builds the SQL for event PII deletion: an insert that records matching event ids as job items, a
 * multi-table delete of those items, and a report of the matched text. All members are static.
 */
public class EventQuery {

    private static final String EVENTDATA = "EVENTDATA";

    /**
     * The generated query looks like this:
     * <pre>
     * INSERT INTO pii_delete_job_item
     * SELECT DISTINCT 'd6f25f9f-4773-4878-b353-ef24abfefcdc', 0, S.id, S.ts_min
     * FROM EVENTDATA_min S
     * JOIN EVENTDATA_affected A1 ON A1.event_id = S.id AND A1.ts_min = S.ts_min
     * JOIN EVENTDATA_affected A2 ON A2.event_id = S.id AND A2.ts_min = S.ts_min
     * JOIN EVENTDATA_affected A3 ON A3.event_id = S.id AND A3.ts_min = S.ts_min
     * JOIN EVENTDATA_affected A4 ON A4.event_id = S.id AND A4.ts_min = S.ts_min
     * JOIN EVENTDATA_affected A5 ON A5.event_id = S.id AND A5.ts_min = S.ts_min
     * WHERE
     * A1.entity_type = 'APPLICATION_COMPONENT_NODE' AND A1.entity_id IN (22)
     * AND A2.entity_type = 'APPLICATION_COMPONENT' AND A2.entity_id IN (12)
     * AND A3.entity_type = 'APPLICATION' AND A3.entity_id IN (10)
     * AND A4.entity_type = 'BUSINESS_TRANSACTION' AND A4.entity_id IN (32)
     * AND A5.entity_type = 'HEALTH_RULE' AND A5.entity_id IN (35)
     * AND S.ts_min >= 1600819263000 AND S.ts_min <= 1600819266000
     * AND S.event_type IN ('APPLICATION_ERROR')
     * AND S.severity IN ('ERROR')
     * AND (CAST(S.summary AS BINARY)  regexp '%password%'
     * OR CAST(P.string_value AS BINARY)  regexp '%password%'
     * OR CAST(D.value AS BINARY)  regexp '%password%'
     * OR CAST(C.key_value AS BINARY) regexp '%password%')
     * </pre>
     */
    public static QueryTokenizer buildQuery(UUID jobId, EventQueryScope predicate) {

        // %s takes the job id and %d the item type. DISTINCT is needed because the affected and
        // left joins can yield several rows per event, and each (id, ts_min) should be recorded
        // once.
        final String insert = "INSERT INTO pii_delete_job_item " +
                "SELECT DISTINCT '%s', %d, S.id, S.ts_min FROM EVENTDATA_min S ";

        StringBuilder join = new StringBuilder();
        StringBuilder affected = new StringBuilder();

        // Fills both builders in one pass so the join alias An always pairs with the predicate
        // that uses An.
        buildAffected(predicate.getEntities(), join, affected);

        // LEFT joins keep events that have no property, detail or correlation rows, so a match on
        // the summary alone still selects the event.
        join.append(" LEFT JOIN EVENTDATA_property P ON P.event_id = S.id AND P.ts_min = S.ts_min");
        join.append(" LEFT JOIN EVENTDATA_detail D ON D.event_id = S.id AND D.ts_min = S.ts_min");
        join.append(" LEFT JOIN EVENTDATA_correlation_key C ON C.event_id = S.id AND C.ts_min = S.ts_min");

        // The time bounds stay as positional placeholders, lower bound first, for the caller to
        // bind.
        StringBuilder where = new StringBuilder();

        // As in RsdQuery, a 400 is thrown when no entity carried ids, so a job never runs without
        // an entity scope.
        if (affected.length() == 0) {
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST)
                    .entity("missing affected entities")
                    .build());
        }
        where.append(String.format(" WHERE %s AND S.ts_min >= ? AND S.ts_min <= ?", affected.toString()));

        // Each filter is added only when its list is non-empty, because an empty IN () list is not
        // valid SQL. Leaving a list out means any type or severity matches.
        if (CollectionUtils.isNotEmpty(predicate.getTypes())) {
            where.append(buildTypePredicate(predicate.getTypes()));
        }
        if (CollectionUtils.isNotEmpty(predicate.getSeverities())) {
            where.append(buildSeverityPredicate(predicate.getSeverities()));
        }

        StringBuilder regex = new StringBuilder();

        // The user pattern is spliced into quoted literals rather than bound, so backslashes and
        // quotes must be escaped first.
        String safeRegex = escape(predicate.getRegex());

        // The pattern is tested against the summary and every joined text column, and any one
        // match selects the event. The BINARY casts make the comparison byte-wise.
        regex.append(String.format("CAST(S.summary AS BINARY) regexp '%s'", safeRegex));
        regex.append(String.format(" OR CAST(P.string_value AS BINARY) regexp '%s'", safeRegex));
        regex.append(String.format(" OR CAST(D.value AS BINARY) regexp '%s'", safeRegex));
        regex.append(String.format(" OR CAST(C.key_value AS BINARY) regexp '%s'", safeRegex));

        where.append(String.format(" AND (%s)", regex.toString()));

        // Type.EVENT.ordinal() is stored as the item type and matched again in buildDelete, so
        // reordering Type changes which rows both queries see.
        String query = String.format(insert, jobId.toString(), Type.EVENT.ordinal()) + join.toString() + where.toString();

        return new QueryTokenizer(query, EVENTDATA);
    }

    /**
     * Escapes backslashes and single quotes so the value can be placed inside a quoted SQL literal.
     */
    private static String escape(String value) {
        // A null pattern is passed through unchanged.
        if (value == null) {
            return null;
        }
        // Example: a\d'x becomes a\\d''x.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Adds one inner join on EVENTDATA_affected per entity type, so an event must be linked to
     * every listed type (AND across types) and to at least one id within each (IN).
     */
    private static void buildAffected(List<Entity> entities, StringBuilder join, StringBuilder affected) {
        int index = 1;
        for (Entity entity : entities) {
            // An entity without ids adds no join and does not use up an alias number, so aliases
            // run A1, A2, ... without gaps.
            if (CollectionUtils.isEmpty(entity.getIds())) {
                continue;
            }
            if (join.length() > 0) {
                join.append(" ");
            }
            if (affected.length() > 0) {
                affected.append(" AND ");
            }
            String alias = "A" + index;
            join.append(String.format("JOIN EVENTDATA_affected %s ON %s.event_id = S.id AND %s.ts_min = S.ts_min", alias, alias, alias));
            StringBuilder ids = new StringBuilder();
            for (Long id : entity.getIds()) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(id);
            }
            // The type is compared by enum name. The ids are Long values, so neither part carries
            // a quote character.
            affected.append(String.format("%s.entity_type = '%s' AND %s.entity_id IN (%s)", alias, entity.getType().name(), alias, ids.toString()));
            index++;
        }
    }

    private static String buildTypePredicate(List<EventType> types) {
        StringBuilder tb = new StringBuilder();
        for (EventType type : types) {
            if (tb.length() > 0) {
                tb.append(",");
            }
            // Enum names are identifiers, so quoting them needs no escaping. The same holds for
            // severities below.
            tb.append("'" + type.name() + "'");
        }
        return String.format(" AND S.event_type IN (%s)", tb.toString());
    }

    private static String buildSeverityPredicate(List<NotificationSeverity> severities) {
        StringBuilder sb = new StringBuilder();
        for (NotificationSeverity severity : severities) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("'" + severity.name() + "'");
        }
        return String.format(" AND S.severity IN (%s)", sb.toString());
    }

    /**
     * The generated query looks like this:
     * <pre>
     * DELETE E, A, P, D, C, EUC, UC, PJI
     * FROM EVENTDATA_min E
     * JOIN pii_delete_job_item PJI ON PJI.item_id = E.id AND PJI.item_ts = E.ts_min
     * JOIN pii_delete_job PJ ON PJ.id = PJI.job_id
     * LEFT JOIN EVENTDATA_affected A ON A.event_id = E.id AND A.ts_min = E.ts_min
     * LEFT JOIN EVENTDATA_property P ON P.event_id = E.id AND P.ts_min = E.ts_min
     * LEFT JOIN EVENTDATA_detail D ON D.event_id = E.id AND D.ts_min = E.ts_min
     * LEFT JOIN EVENTDATA_correlation_key C on C.event_id = E.id AND C.ts_min = E.ts_min
     * /* event comment *\/
     * LEFT JOIN eventdata_user_comment_mapping EUC ON EUC.event_id = E.id
     * LEFT JOIN user_comment UC ON UC.id = EUC.user_comment_id
     * WHERE PJ.id = '41d00373-b930-4144-a244-5636d6c8519e' AND PJI.type = 0 AND PJ.status = 2
     * </pre>
     */
    public static QueryTokenizer buildDelete(UUID jobId) {

        // Removes the event, its child rows, its user comments and the job item rows in one
        // statement. The inner joins limit it to events recorded for this job with the event item
        // type.
        final String query = "DELETE E, A, P, D, C, EUC, UC, PJI " +
                "FROM EVENTDATA_min E " +
                "JOIN pii_delete_job_item PJI ON PJI.item_id = E.id AND PJI.item_ts = E.ts_min " +
                "JOIN pii_delete_job PJ ON PJ.id = PJI.job_id " +
                "LEFT JOIN EVENTDATA_affected A ON A.event_id = E.id AND A.ts_min = E.ts_min " +
                "LEFT JOIN EVENTDATA_property P ON P.event_id = E.id AND P.ts_min = E.ts_min " +
                "LEFT JOIN EVENTDATA_detail D ON D.event_id = E.id AND D.ts_min = E.ts_min " +
                "LEFT JOIN EVENTDATA_correlation_key C ON C.event_id = E.id AND C.ts_min = E.ts_min " +
                "LEFT JOIN eventdata_user_comment_mapping EUC on EUC.event_id = E.id " +
                "LEFT JOIN user_comment UC ON UC.id = EUC.user_comment_id " +
                "WHERE PJ.id = '%s' AND PJI.type = %d AND PJ.status = %d";

        // Rows are deleted only while the job's status equals Job.Status.STOPPED.ordinal(), so
        // reordering that enum changes which jobs qualify.
        return new QueryTokenizer(String.format(query, jobId.toString(), Type.EVENT.ordinal(), Job.Status.STOPPED.ordinal()), EVENTDATA);
    }

    /**
     * The generated query looks like this:
     * <pre>
     * SELECT E.id, 0, E.summary
     * FROM EVENTDATA_min E
     * JOIN pii_delete_job_item PJI ON PJI.item_id = E.id AND PJI.item_ts = E.ts_min
     * JOIN pii_delete_job PJ ON PJ.id = PJI.job_id
     * WHERE CAST(E.summary AS BINARY) regexp :regex AND PJ.id = :jobId
     * UNION
     * SELECT P.event_id, 1, P.string_value
     * FROM EVENTDATA_property P
     * JOIN pii_delete_job_item PJI ON PJI.item_id = P.event_id AND PJI.item_ts = P.ts_min
     * JOIN pii_delete_job PJ ON PJ.id = PJI.job_id
     * WHERE CAST(P.string_value AS BINARY) regexp :regex AND PJ.id = :jobId
     * UNION
     * SELECT D.event_id, 2, D.value
     * FROM EVENTDATA_detail D
     * JOIN pii_delete_job_item PJI ON PJI.item_id = D.event_id AND PJI.item_ts = D.ts_min
     * JOIN pii_delete_job PJ ON PJ.id = PJI.job_id
     * WHERE CAST(D.value AS BINARY) regexp :regex AND PJ.id = :jobId
     * UNION
     * SELECT C.event_id, 3, C.key_value
     * FROM EVENTDATA_correlation_key C
     * JOIN pii_delete_job_item PJI ON PJI.item_id = C.event_id AND PJI.item_ts = C.ts_min
     * JOIN pii_delete_job PJ ON PJ.id = PJI.job_id
     * WHERE CAST(C.key_value AS BINARY) regexp :regex AND PJ.id = :jobId
     * LIMIT 5
     * </pre>
     */
    public static String buildReport(int limit) {

        // Every branch must keep the same column count and order for UNION. The type column (0 to
        // 3) tells which table matched, and :regex and :jobId are named parameters.
        List<String> queries = Arrays.asList(
                "SELECT E.id as id, 0 as type, E.summary FROM EVENTDATA_min E " +
                        "JOIN pii_delete_job_item PJI ON PJI.item_id = E.id AND PJI.item_ts = E.ts_min " +
                        "JOIN pii_delete_job PJ ON PJ.id = PJI.job_id " +
                        "WHERE CAST(E.summary AS BINARY) regexp :regex AND PJ.id = :jobId",

                "SELECT P.event_id AS id, 1 AS type, P.string_value FROM EVENTDATA_property P " +
                        "JOIN pii_delete_job_item PJI ON PJI.item_id = P.event_id AND PJI.item_ts = P.ts_min " +
                        "JOIN pii_delete_job PJ ON PJ.id = PJI.job_id " +
                        "WHERE CAST(P.string_value AS BINARY) regexp :regex AND PJ.id = :jobId",

                "SELECT D.event_id AS id, 2 AS type, D.value FROM EVENTDATA_detail D " +
                        "JOIN pii_delete_job_item PJI ON PJI.item_id = D.event_id AND PJI.item_ts = D.ts_min " +
                        "JOIN pii_delete_job PJ ON PJ.id = PJI.job_id " +
                        "WHERE CAST(D.value AS BINARY) regexp :regex AND PJ.id = :jobId",

                "SELECT C.event_id AS id, 3 AS type, C.key_value FROM EVENTDATA_correlation_key C " +
                        "JOIN pii_delete_job_item PJI ON PJI.item_id = C.event_id AND PJI.item_ts = C.ts_min " +
                        "JOIN pii_delete_job PJ ON PJ.id = PJI.job_id " +
                        "WHERE CAST(C.key_value AS BINARY) regexp :regex AND PJ.id = :jobId");

        StringBuilder sb = new StringBuilder();

        for (String query : queries) {
            if (sb.length() > 0) {
                sb.append(" UNION ");
            }
            // Each branch is emitted against the live tables and again against the archive tables.
            // For example, EVENTDATA_min becomes eventdata_min and eventdata_archive_min, so four
            // branches give eight SELECTs joined by seven UNIONs.
            sb.append(query.replaceAll(EVENTDATA, EVENTDATA.toLowerCase()));
            sb.append(" UNION ");
            sb.append(query.replaceAll(EVENTDATA, EVENTDATA.toLowerCase() + "_archive"));
        }

        // The limit applies to the combined UNION result, not to each branch.
        sb.append(String.format(" LIMIT %d", limit));

        return sb.toString();
    }

    private EventQuery() {
    }
}
