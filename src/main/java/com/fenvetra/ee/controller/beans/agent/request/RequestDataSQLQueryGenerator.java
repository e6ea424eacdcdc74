/*
 * Builds archive-table SQL by replacing the "requestdata_" prefix with "requestdata_archive_"
 * through PerfDataUtils.strReplace.
 */
package com.fenvetra.ee.controller.beans.agent.request;

import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;

public class RequestDataSQLQueryGenerator {
    public static String replaceWithArchivedQuery(boolean partOfQueryIsArchive, String sql) {
        String archivedSql = PerfDataUtils.strReplace(sql, "requestdata_", "requestdata_archive_");
        if (partOfQueryIsArchive) {
            sql = archivedSql;
        } else {
            sql = "( " + sql + " )\n" +
            "UNION\n" +
            "( " + archivedSql + " )";
        }
        return sql;
    }
}
