/*
 * Fetches database monitoring report data under the databasesui base: top SQL reports, query stat
 * views, comparison report views and time comparison reports. Each method fills one of the
 * query-string patterns below with String.format. It passes the resulting path, relative to
 * databases/reports, to the inherited readGetUrl or readPostUrl. The reply is cast to the type of
 * the empty object supplied.
 */
package com.appdynamics.restuiserviceclient.dbmon;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.api.dbmon.dto.QueryStatViewData;
import com.appdynamics.ui.api.dbmon.dto.TimeComparisonReportViewData;
import com.appdynamics.ui.api.dbmon.dto.report.DBTimeComparisonReportData;
import com.appdynamics.ui.api.dbmon.dto.report.DBTopSqlReportData;

public class DBMonReportsUiServiceClient extends AControllerRestServiceClient {
    /**
     * Instantiate a new controller client.
     *
     * @param controllerInfo The controller to connect to
     */
    public DBMonReportsUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getBaseUrl() {
        return "databasesui";
    }

    @Override
    public String getServiceUrl() {
        return "databases/reports";
    }

    /**
     * Filled in argument order by getTopSqlReportData; server 5, cluster false, range X, top 10
     * and stat 3 give
     * topSqlReportData?dbServerId=5&isCluster=false&timeRange=X&topNum=10&statId=3.
     */
    private static final String TOP_SQL_REPORT_DATA_URL_PATTERN =
                                            "topSqlReportData?dbServerId=%d&isCluster=%s&timeRange=%s&topNum=%d&statId=%d";

    private static final String QUERY_STAT_VIEW_DATA_URL_PATTERN =
                                            "queryStatViewData?id=%d";

    private static final String COMPARISON_REPORT_VIEW_URL_PATTERN =
            "comparisonReportViewData?id=%d";
    /**
     * Seven placeholders are filled in argument order; sqlId is always sent empty and includeOther
     * always true, so callers cannot vary them.
     */
    private static final String TIME_COMPARISON_REPORT_URL_PATTERN =
            "timeComparisonReportData?dbId1=%d&dbId2=%d&isCluster=%s&timeRange1=%s&timeRange2=%s&topNum=%d&statId=%d&sqlId=&includeOther=true";

    public DBTopSqlReportData getTopSqlReportData(long dbServerId, boolean isCluster,
                                 String timeRangeString, int topNum, long statId, String[] commandTypes) {
        // The time range string is inserted into the query exactly as given.
        final String topSqlReportDataUrl = String.format(TOP_SQL_REPORT_DATA_URL_PATTERN, dbServerId, Boolean.toString(isCluster),
                timeRangeString, topNum, statId);
        // Only this method posts: the command types array is the request body, while the filters
        // stay in the query string.
        return (DBTopSqlReportData) readPostUrl(topSqlReportDataUrl, commandTypes, new DBTopSqlReportData());
    }

    public QueryStatViewData getQueryStatViewData(long dbId) {
        final String queryStatViewDataUrl = String.format(QUERY_STAT_VIEW_DATA_URL_PATTERN, dbId);
        return (QueryStatViewData) readGetUrl(queryStatViewDataUrl, new QueryStatViewData());
    }

    public TimeComparisonReportViewData getComparisonReportViewData(long dbId) {
        final String comparisonViewUrl = String.format(COMPARISON_REPORT_VIEW_URL_PATTERN, dbId);
        return (TimeComparisonReportViewData) readGetUrl(comparisonViewUrl, new TimeComparisonReportViewData());
    }

    public DBTimeComparisonReportData getTimeComparisonReportData(long dbServerId1, long dbServerId2, boolean isCluster,
                                                                  String customRange1, String customRange2, int topNum, long statId) {
        // isCluster goes through %s directly, which yields true or false, the same text
        // Boolean.toString gives in getTopSqlReportData.
        final String comparisonReportDataUrl = String.format(TIME_COMPARISON_REPORT_URL_PATTERN,
                dbServerId1, dbServerId2, isCluster, customRange1, customRange2, topNum, statId);
        return (DBTimeComparisonReportData) readGetUrl(comparisonReportDataUrl, new DBTimeComparisonReportData());
    }
}
