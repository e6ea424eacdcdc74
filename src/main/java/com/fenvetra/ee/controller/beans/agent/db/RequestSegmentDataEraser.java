/*
 * Builds one multi-table DELETE that removes request summaries inside a time window for chosen
 * applications, together with their joined properties, exit calls, user comment mappings and user
 * comments.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

public class RequestSegmentDataEraser extends DataEraser {

    public RequestSegmentDataEraser(DataSource ds) {
        super(ds, "REQUESTDATA");
    }

    @Override
    String buildEraseSql(Map<EntityType, List<Long>> affected,
            Map<String, Object> args) {
        // LEFT JOINs let a summary row be deleted even when it has no matching properties, exit
        // calls or comments. This method adds only app_ parameters to args.
        StringBuilder deletion = new StringBuilder("DELETE S, E, P, RUC, UM FROM "
                + "REQUESTDATA_summary S LEFT JOIN REQUESTDATA_properties P ON "
                + "P.request_id = S.id AND P.ts_ms = S.ts_ms LEFT JOIN REQUESTDATA_exitcall E ON "
                + "E.request_id = S.id AND E.ts_ms = S.ts_ms "
                + "LEFT JOIN requestdata_user_comment_mapping RUC ON RUC.request_id = S.id "
                + "LEFT JOIN user_comment UM ON UM.id = RUC.user_comment_id "
                + "WHERE S.ts_ms >= :start AND S.ts_ms <= :end AND S.application_id IN (");
        StringBuilder apps = new StringBuilder();

        // Only application events matter in this case.
        for (Map.Entry<EntityType, List<Long>> entry : affected.entrySet()) {
            if (EntityType.APPLICATION == entry.getKey()) {
                for (Long id : entry.getValue()) {
                    // Each application id becomes a named parameter. Ids 5 and 7 put app_5 and
                    // app_7 into args and produce IN (:app_5,:app_7). A repeated id reuses the
                    // same name.
                    String var_id = "app_" + id;
                    args.put(var_id, id);
                    if (apps.length() > 0) {
                        apps.append(",");
                    }
                    apps.append(":" + var_id);
                }
            }
        }

        if (apps.length() > 0) {
            deletion.append(apps);
            deletion.append(")");
            return deletion.toString();
        }

        // Null is returned when no APPLICATION ids are present, so no statement is produced.
        return null;
    }
}
