package com.appdynamics.controller.piidelete.builder;

import com.appdynamics.controller.piidelete.dto.Entity;
import com.appdynamics.controller.piidelete.dto.Job;
import com.appdynamics.controller.piidelete.dto.RsdQueryScope;
import com.appdynamics.controller.piidelete.dto.Type;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.apache.commons.collections.CollectionUtils;

/**
 * Builds the SQL for request snapshot PII deletion: an insert that records matching snapshot ids
 * as job items, a multi-table delete of those items, and a report of the matched text. All members
 * are static.
 */
public class RsdQuery {

    private static final String REQUESTDATA = "REQUESTDATA";

    /**
     * The generated query looks like this:
     * <pre>
     * INSERT INTO pii_delete_job_item
     * SELECT DISTINCT 'd6f25f9f-4773-4878-b353-ef24abfefcdc', 1, S.id, S.ts_ms
     * FROM REQUESTDATA_summary S
     * LEFT JOIN REQUESTDATA_properties P ON P.request_id = S.id AND P.ts_ms = S.ts_ms
     * LEFT JOIN REQUESTDATA_exitcall E ON E.request_id = S.id AND E.ts_ms = S.ts_ms
     * WHERE S.node_id IN (22) AND S.ts_ms >= 1600819263000 AND S.ts_ms <= 1600819266000
     * AND (CAST(S.summary AS BINARY) regexp '%password%'
     * OR CAST(S.error_summary AS BINARY) regexp '%password%'
     * OR CAST(S.call_chain AS BINARY) regexp '%password%'
     * OR CAST(S.exit_calls_data_truncated_message AS BINARY) regexp '%password%'
     * OR CAST(S.snapshot_exit_sequence AS BINARY) regexp '%password%'
     * OR CAST(S.url AS BINARY) regexp '%password%'
     * OR CAST(S.stall_dump AS BINARY) regexp '%password%'
     * OR CAST(P.name AS BINARY) regexp '%password%'
     * OR CAST(P.value AS BINARY) regexp '%password%'
     * OR CAST(P.prop_str AS BINARY) regexp '%password%'
     * OR CAST(E.detail_string AS BINARY) regexp '%password%'
     * OR CAST(E.properties_string AS BINARY) regexp '%password%'
     * OR CAST(E.error_details AS BINARY) regexp '%password%')
     * AND S.url IN ('/test')
     * AND S.request_user_experience IN ('NORMAL')
     * </pre>
     */
    public static QueryTokenizer buildQuery(UUID jobId, RsdQueryScope predicate) {

        // %s takes the job id and %d the item type. DISTINCT is needed because the property and
        // exit-call joins can yield several rows per snapshot, and each (id, ts_ms) should be
        // recorded once.
        final String insert = "INSERT INTO pii_delete_job_item " +
                "SELECT DISTINCT '%s', %d, S.id, S.ts_ms FROM REQUESTDATA_summary S";

        StringBuilder join = new StringBuilder();

        // LEFT joins keep snapshots with no property or exit-call rows, so a match in a summary
        // column alone still selects the snapshot.
        join.append(" LEFT JOIN REQUESTDATA_properties P ON P.request_id = S.id AND P.ts_ms = S.ts_ms");
        join.append(" LEFT JOIN REQUESTDATA_exitcall E ON E.request_id = S.id AND E.ts_ms = S.ts_ms");

        // buildAffected never returns an empty string, so WHERE always starts with an entity
        // filter. The time bounds stay as positional placeholders, lower bound first, for the
        // caller to bind.
        StringBuilder where = new StringBuilder();

        where.append(String.format(" WHERE %s AND S.ts_ms >= ? AND S.ts_ms <= ?", buildAffected(predicate.getEntities())));

        StringBuilder regex = new StringBuilder();

        // The user pattern is spliced into quoted literals rather than bound, so backslashes and
        // quotes must be escaped first.
        String safeRegex = escape(predicate.getRegex());

        // Any one of the thirteen columns matching the pattern selects the snapshot. The BINARY
        // casts make the comparison byte-wise.
        regex.append(String.format("CAST(S.summary AS BINARY) regexp '%s'", safeRegex));
        regex.append(String.format(" OR CAST(S.error_summary AS BINARY) regexp '%s'", safeRegex));
        regex.append(String.format(" OR CAST(S.call_chain AS BINARY) regexp '%s'", safeRegex));
        regex.append(String.format(" OR CAST(S.exit_calls_data_truncated_message AS BINARY) regexp '%s'", safeRegex));
        regex.append(String.format(" OR CAST(S.snapshot_exit_sequence AS BINARY) regexp '%s'", safeRegex));
        regex.append(String.format(" OR CAST(S.url AS BINARY) regexp '%s'", safeRegex));
        regex.append(String.format(" OR CAST(S.stall_dump AS BINARY) regexp '%s'", safeRegex));

        regex.append(String.format(" OR CAST(P.name AS BINARY) regexp '%s'", safeRegex));
        regex.append(String.format(" OR CAST(P.value AS BINARY) regexp '%s'", safeRegex));
        regex.append(String.format(" OR CAST(P.prop_str AS BINARY) regexp '%s'", safeRegex));

        regex.append(String.format(" OR CAST(E.detail_string AS BINARY) regexp '%s'", safeRegex));
        regex.append(String.format(" OR CAST(E.properties_string AS BINARY) regexp '%s'", safeRegex));
        regex.append(String.format(" OR CAST(E.error_details AS BINARY) regexp '%s'", safeRegex));

        where.append(String.format(" AND (%s)", regex.toString()));

        // Each filter is added only when its list is non-empty, because an empty IN () list is not
        // valid SQL. Leaving a list out means any URL or user experience matches.
        if (CollectionUtils.isNotEmpty(predicate.getUris())) {
            where.append(buildUriPredicate(predicate.getUris()));
        }
        if (CollectionUtils.isNotEmpty(predicate.getExperiences())) {
            where.append(buildUserExperience(predicate.getExperiences()));
        }

        // Type.RSD.ordinal() is stored as the item type and matched again in buildDelete, so
        // reordering Type changes which rows both queries see.
        String query = String.format(insert, jobId.toString(), Type.RSD.ordinal()) + join.toString() + where.toString();

        return new QueryTokenizer(query, REQUESTDATA);
    }

    /**
     * Escapes backslashes and single quotes so the value can be placed inside a quoted SQL literal.
     */
    private static String escape(String value) {
        // A null value is passed through unchanged.
        if (value == null) {
            return null;
        }
        // Example: a\d'x becomes a\\d''x.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Maps each entity type to a column of the summary row and ANDs one IN filter per type.
     * Entities without ids are skipped.
     */
    private static String buildAffected(List<Entity> entities) {

        StringBuilder affected = new StringBuilder();

        for (Entity entity : entities) {
            if (CollectionUtils.isEmpty(entity.getIds())) {
                continue;
            }
            String col = null;
            switch (entity.getType()) {
                case APPLICATION:
                    col = "application_id";
                    break;
                case APPLICATION_COMPONENT:
                    col = "application_component_id";
                    break;
                case APPLICATION_COMPONENT_NODE:
                    col = "node_id";
                    break;
                case BUSINESS_TRANSACTION:
                    col = "bt_id";
                    break;
                // Any other entity type is rejected with 400 before a query exists, because the
                // summary table has no column to filter it by.
                default: {
                    throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST)
                            .entity("accepts APPLICATION/APPLICATION_COMPONENT/APPLICATION_COMPONENT_NODE/BUSINESS_TRANSACTION")
                            .build());
                }
            }
            if (affected.length() > 0) {
                affected.append(" AND ");
            }
            StringBuilder ids = new StringBuilder();
            for (Long id : entity.getIds()) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(id);
            }
            // Ids are Long values, so they go in unquoted. Example: node 22 and BT 32 give
            // S.node_id IN (22) AND S.bt_id IN (32).
            affected.append(String.format("S.%s IN (%s)", col, ids.toString()));
        }
        // A 400 is thrown when no entity carried ids, so a job can never run without an entity
        // scope.
        if (affected.length() == 0) {
            throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST)
                    .entity("missing affected entities")
                    .build());
        }
        return affected.toString();
    }

    private static String buildUriPredicate(List<String> uris) {
        StringBuilder ub = new StringBuilder();
        for (String uri : uris) {
            try {
                // Each URL must parse as a URI, otherwise the request fails with 400 naming the
                // offending value. A null entry fails here too.
                URI.create(uri);
            } catch (Exception e) {
                throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST)
                        .entity(new com.appdynamics.controller.piidelete.dto.Error(uri, e))
                        .build());
            }
            if (ub.length() > 0) {
                ub.append(",");
            }
            // URLs are free text, so unlike the enum names they are escaped before quoting.
            ub.append("'" + escape(uri) + "'");
        }
        return String.format(" AND S.url IN (%s)", ub.toString());
    }

    private static String buildUserExperience(List<RequestUserExperience> ues) {
        StringBuilder ub = new StringBuilder();
        for (RequestUserExperience rue : ues) {
            if (ub.length() > 0) {
                ub.append(",");
            }
            // Enum names are identifiers, so quoting them needs no escaping.
            ub.append("'" + rue.name() + "'");
        }
        return String.format(" AND S.request_user_experience IN (%s)", ub.toString());
    }

    /**
     * The generated query looks like this:
     * <pre>
     * DELETE S, E, P, RUC, UM, PJI
     * FROM REQUESTDATA_summary S
     * JOIN pii_delete_job_item PJI ON PJI.item_id = S.id AND PJI.item_ts = S.ts_ms
     * JOIN pii_delete_job PJ ON PJ.id = PJI.job_id
     * LEFT JOIN REQUESTDATA_properties P ON P.request_id = S.id AND P.ts_ms = S.ts_ms
     * LEFT JOIN REQUESTDATA_exitcall E ON E.request_id = S.id AND E.ts_ms = S.ts_ms
     * /* transaction comment *\/
     * LEFT JOIN requestdata_user_comment_mapping RUC ON RUC.request_id = S.id
     * LEFT JOIN user_comment UM ON UM.id = RUC.user_comment_id
     * WHERE PJ.id = 'ff7a1378-f7d1-4103-8d08-30428d54ec5d' AND PJI.type = 1 AND PJ.status = 2
     * </pre>
     */
    public static QueryTokenizer buildDelete(UUID jobId) {

        // Removes the snapshot, its child rows, its user comments and the job item rows in one
        // statement. The inner joins limit it to snapshots recorded for this job with the request
        // item type.
        final String query = "DELETE S, E, P, RUC, UM, PJI " +
                "FROM REQUESTDATA_summary S " +
                "JOIN pii_delete_job_item PJI ON PJI.item_id = S.id AND PJI.item_ts = S.ts_ms " +
                "JOIN pii_delete_job PJ ON PJ.id = PJI.job_id " +
                "LEFT JOIN REQUESTDATA_properties P ON P.request_id = S.id AND P.ts_ms = S.ts_ms " +
                "LEFT JOIN REQUESTDATA_exitcall E ON E.request_id = S.id AND E.ts_ms = S.ts_ms " +
                "LEFT JOIN requestdata_user_comment_mapping RUC ON RUC.request_id = S.id " +
                "LEFT JOIN user_comment UM ON UM.id = RUC.user_comment_id " +
                "WHERE PJ.id = '%s' AND PJI.type = %d AND PJ.status = %d";

        // Rows are deleted only while the job's status equals Job.Status.STOPPED.ordinal(), so
        // reordering that enum changes which jobs qualify.
        return new QueryTokenizer(String.format(query, jobId.toString(), Type.RSD.ordinal(), Job.Status.STOPPED.ordinal()), REQUESTDATA);
    }

    /**
     * The generated query looks like this:
     * <pre>
     * SELECT S.id, 0, S.guid, S.summary, S.error_summary, S.call_chain,
     *   S.exit_calls_data_truncated_message, S.snapshot_exit_sequence, S.url, S.stall_dump
     * FROM REQUESTDATA_summary S
     * JOIN pii_delete_job_item PJI ON PJI.item_id = S.id AND PJI.item_ts = S.ts_ms
     * JOIN pii_delete_job PJ ON PJ.id = PJI.job_id
     * WHERE (CAST(S.summary AS BINARY) regexp :regex OR CAST(S.error_summary AS BINARY) regexp :regex OR CAST(S.call_chain AS BINARY) regexp :regex OR CAST(S.exit_calls_data_truncated_message AS BINARY) regexp :regex OR CAST(S.snapshot_exit_sequence AS BINARY) regexp :regex OR CAST(S.url AS BINARY) regexp :regex OR CAST(S.stall_dump AS BINARY) regexp :regex)
     * AND PJ.id = :jobId
     * UNION
     * SELECT P.request_id, 1, S.guid, P.name, P.value, P.prop_str, NULL, NULL, NULL, NULL
     * FROM REQUESTDATA_properties P
     * JOIN pii_delete_job_item PJI ON PJI.item_id = P.request_id AND PJI.item_ts = P.ts_ms
     * JOIN pii_delete_job PJ ON PJ.id = PJI.job_id
     * JOIN REQUESTDATA_summary S ON S.id = PJI.item_id AND S.ts_ms = PJI.item_ts
     * WHERE (CAST(P.name AS BINARY) regexp :regex OR CAST(P.value AS BINARY) regexp :regex OR CAST(P.prop_str AS BINARY) regexp :regex)
     * AND PJ.id = :jobId
     * UNION
     * SELECT E.request_id, 2, S.guid, E.detail_string, E.properties_string, E.error_details, NULL,  NULL, NULL, NULL
     * FROM REQUESTDATA_exitcall E
     * JOIN pii_delete_job_item PJI ON PJI.item_id = E.request_id AND PJI.item_ts = E.ts_ms
     * JOIN pii_delete_job PJ ON PJ.id = PJI.job_id
     * JOIN REQUESTDATA_summary S ON S.id = PJI.item_id AND S.ts_ms = PJI.item_ts
     * WHERE (CAST(E.detail_string AS BINARY) regexp :regex OR CAST(E.properties_string AS BINARY) regexp :regex OR CAST(E.error_details AS BINARY) regexp :regex)
     * AND PJ.id = :jobId
     * LIMIT 5
     * </pre>
     */
    public static String buildReport(int limit) {

        // Every branch must keep ten columns in the same order for UNION, hence the null padding.
        // The summary is joined back to supply guid, the type column (0 to 2) tells which table
        // matched, and :regex and :jobId are named parameters.
        List<String> queries = Arrays.asList(
                "SELECT S.id as id, 0 as type, S.guid AS guid, S.summary, S.error_summary, S.call_chain, S.exit_calls_data_truncated_message, S.snapshot_exit_sequence, S.url, S.stall_dump " +
                        "FROM REQUESTDATA_summary S " +
                        "JOIN pii_delete_job_item PJI ON PJI.item_id = S.id AND PJI.item_ts = S.ts_ms " +
                        "JOIN pii_delete_job PJ ON PJ.id = PJI.job_id " +
                        "WHERE (CAST(S.summary AS BINARY) regexp :regex OR CAST(S.error_summary AS BINARY) regexp :regex " +
                        "OR CAST(S.call_chain AS BINARY) regexp :regex OR CAST(S.exit_calls_data_truncated_message AS BINARY) regexp :regex " +
                        "OR CAST(S.snapshot_exit_sequence AS BINARY) regexp :regex " +
                        "OR CAST(S.url AS BINARY) regexp :regex " +
                        "OR CAST(S.stall_dump AS BINARY) regexp :regex) AND PJ.id = :jobId",

                "SELECT P.request_id AS id, 1 AS type, S.guid AS guid, P.name, P.value, P.prop_str, null, null, null, null " +
                        "FROM REQUESTDATA_properties P " +
                        "JOIN pii_delete_job_item PJI ON PJI.item_id = P.request_id AND PJI.item_ts = P.ts_ms " +
                        "JOIN pii_delete_job PJ ON PJ.id = PJI.job_id " +
                        "JOIN REQUESTDATA_summary S ON S.id = PJI.item_id AND S.ts_ms = PJI.item_ts " +
                        "WHERE (CAST(P.name AS BINARY) regexp :regex OR CAST(P.value AS BINARY) regexp :regex OR CAST(P.prop_str AS BINARY) regexp :regex) AND PJ.id = :jobId",

                "SELECT E.request_id AS id, 2 AS type, S.guid AS guid, E.detail_string, E.properties_string, E.error_details, null, null, null, null " +
                        "FROM REQUESTDATA_exitcall E " +
                        "JOIN pii_delete_job_item PJI ON PJI.item_id = E.request_id AND PJI.item_ts = E.ts_ms " +
                        "JOIN pii_delete_job PJ ON PJ.id = PJI.job_id " +
                        "JOIN REQUESTDATA_summary S ON S.id = PJI.item_id AND S.ts_ms = PJI.item_ts " +
                        "WHERE (CAST(E.detail_string AS BINARY) regexp :regex OR CAST(E.properties_string AS BINARY) regexp :regex OR CAST(E.error_details AS BINARY) regexp :regex) AND PJ.id = :jobId");

        StringBuilder sb = new StringBuilder();

        for (String query : queries) {
            if (sb.length() > 0) {
                sb.append(" UNION ");
            }
            // Each branch is emitted against the live tables and again against the archive tables.
            // For example, REQUESTDATA_summary becomes requestdata_summary and
            // requestdata_archive_summary, so three branches give six SELECTs joined by five
            // UNIONs.
            sb.append(query.replaceAll(REQUESTDATA, REQUESTDATA.toLowerCase()));
            sb.append(" UNION ");
            sb.append(query.replaceAll(REQUESTDATA, REQUESTDATA.toLowerCase() + "_archive"));
        }

        // The limit applies to the combined UNION result, not to each branch.
        sb.append(String.format(" LIMIT %d", limit));

        return sb.toString();
    }

    private RsdQuery() {
    }
}
