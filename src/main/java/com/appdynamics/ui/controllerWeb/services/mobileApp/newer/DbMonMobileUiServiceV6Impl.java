/*
 * Serves database-monitoring data to the mobile app. It calls the controller's
 * database-monitoring, baseline and dashboard UI services and converts what they return into
 * versioned mobile DTOs. The name and summary methods return null rather than an empty array when
 * nothing is found. Summaries come from a paginated list query and are then given health and
 * collector status from a second health query, matched by config id. Both detail methods follow
 * the same order: resolve the default baseline of the database-monitoring application, load KPI
 * charts, then wait-state data if it is available, then hardware charts, either for one server or
 * for every server under a config.
 */
package com.appdynamics.ui.controllerWeb.services.mobileApp.newer;

import com.appdynamics.mobileapp.api.newerapi.DbMonMobileUiServiceV6;
import com.appdynamics.mobileapp.dto.v4.RecordV4;
import com.appdynamics.mobileapp.dto.v5.PerformanceStateV5;
import com.appdynamics.mobileapp.dto.v6.DBCollectorStatusV6;
import com.appdynamics.mobileapp.dto.v6.DbMonDatabaseDetailV6;
import com.appdynamics.mobileapp.dto.v6.DbMonDatabaseSummaryV6;
import com.appdynamics.ui.api.dbmon.dto.DBServerListEntry;
import com.appdynamics.ui.api.dbmon.services.databaseList.DatabaseListColumns;
import com.appdynamics.ui.api.platform.BaselineUiService;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.controllerWeb.dto.mobileApp.UiToMobileAppDtoBridge;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.appdynamics.ui.dbmon.impl.services.alldatabaseslist.DatabaseListUiServiceImpl;
import com.appdynamics.ui.dbmon.impl.util.DatabaseHealthFetcher;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.dbmon.DBDashboardGraphData;
import com.fenvetra.ee.controller.api.dto.dbmon.DBDashboardWaitStateData;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServer;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

@TSCodeGen(exclude = true)
public class DbMonMobileUiServiceV6Impl extends AUiService implements DbMonMobileUiServiceV6 {

    /**
     * Shared by all instances. It records health entries that match no summary and wait-state
     * calls that fail.
     */
    private static Logger logger = Logger.getLogger(DbMonMobileUiServiceV6Impl.class.getName());

    /**
     * Built once in the constructor and used only by getDbSummaryByIdsV6 for its paginated list
     * query; the other methods go through getUIServiceLocator().
     */
    private final DatabaseListUiServiceImpl databaseListUiService;

    public DbMonMobileUiServiceV6Impl() {
        // A single locator is passed both to the health fetcher and to the list service, so both
        // look up services through the same instance.
        DbMonUiServiceLocator dbMonUiServiceLocator = new DbMonUiServiceLocator();
        databaseListUiService = new DatabaseListUiServiceImpl(new DatabaseHealthFetcher(dbMonUiServiceLocator),
                dbMonUiServiceLocator);
    }

    //API to fetch all db names registered on this controller
    public RecordV4[] getDatabaseNamesV6() throws ServerException {
        DBServerListEntry[] databaseList = getUIServiceLocator().getDbMonitoringUiService().getDatabaseList();
        // Stays null when the list is null or empty, so callers must handle null rather than a
        // zero-length array.
        RecordV4[] records = null;
        if (databaseList != null && databaseList.length > 0) {
            records = new RecordV4[databaseList.length];
            int i = 0;
            for (DBServerListEntry db : databaseList) {
                RecordV4 recordV4 = new RecordV4();
                // The id is the database config id, which is the kind of id that
                // getDbSummaryByIdsV6 and getDbClusterDetailsV6 accept.
                recordV4.setId(db.getConfigId());
                recordV4.setName(db.getName());
                records[i++] = recordV4;
            }
        }
        return records;
    }

    //API to fetch db summaries(primary metrics) for given database config ids
    public DbMonDatabaseSummaryV6[] getDbSummaryByIdsV6(String timeRangeString, Long[] databaseConfigIds, int maxDataPointsPerMetric) throws ServerException {
        PaginatedRequest<List<Long>, DatabaseListColumns> request = new PaginatedRequest<List<Long>, DatabaseListColumns>();
        // Arrays.asList wraps the caller's array as a fixed-size list, so databaseConfigIds must
        // not be null.
        request.requestFilter = Arrays.asList(databaseConfigIds);

        //need columns: health, cpu, time, queries
        ArrayList<DatabaseListColumns> columns = new ArrayList<DatabaseListColumns>();
        // The columns requested are health, CPU, queries and time spent; the converted summaries
        // are built from these values.
        columns.add(DatabaseListColumns.HEALTH);
        columns.add(DatabaseListColumns.CPU);
        columns.add(DatabaseListColumns.QUERIES);
        columns.add(DatabaseListColumns.TIME_SPENT);

        // Start and end below are both read from this one parsed specifier, so the two bounds come
        // from the same range.
        TimeRangeSpecifier timeRange = getTimeRangeFromUrlParam(timeRangeString);

        request.resultColumns = columns;
        request.offset = 0;

        request.timeRangeEnd = timeRange.readTimeRangeWithoutMutate().getEndTime().getTime();
        request.timeRangeStart = timeRange.readTimeRangeWithoutMutate().getStartTime().getTime();
        request.limit = -1;

        // maxDataPointsPerMetric is passed straight through to limit how many points each metric
        // series returns.
        PaginatedResult<DBServerListEntry> results = databaseListUiService.getData(maxDataPointsPerMetric, request);
        List<DBServerListEntry> listResults = results.data;
        DBServerListEntry[] dbServerListEntries = listResults.toArray(new DBServerListEntry[listResults.size()]);

        // Both stay null when the query matches nothing; the method then returns null, and the
        // health loop below finds nothing to update.
        DbMonDatabaseSummaryV6[] dbSummaries = null;
        HashMap<Long, DbMonDatabaseSummaryV6> mapOfSummaries = null;
        if (dbServerListEntries.length > 0) {
            dbSummaries = new DbMonDatabaseSummaryV6[dbServerListEntries.length];
            // The map holds the same objects that go into the array. Health values set through the
            // map therefore appear in the returned array. For example, ids [7, 9] give two
            // summaries, and a health entry for config id 9 updates the second array element in
            // place.
            mapOfSummaries = new HashMap<Long, DbMonDatabaseSummaryV6>(dbServerListEntries.length);
            int i = 0;
            for (DBServerListEntry dbSummary : dbServerListEntries) {
                DbMonDatabaseSummaryV6 dbSummaryForMobileApp = UiToMobileAppDtoBridge.convert(dbSummary);
                dbSummaries[i++] = dbSummaryForMobileApp;
                // If a config id appears twice, the later put replaces the earlier one, so only
                // the last summary for that id receives health and status.
                mapOfSummaries.put(dbSummaryForMobileApp.getConfigId(), dbSummaryForMobileApp);
            }
        }

        //add db health and status for child
        DBServerListEntry[] dbServerListHealthEntries = getUIServiceLocator().getDbMonitoringUiService().getAllDatabasesHealth(timeRangeString, maxDataPointsPerMetric);

        // The health query covers all databases, not only the requested ids. An entry for any id
        // outside mapOfSummaries takes the else branch and logs a warning.
        for (DBServerListEntry entry : dbServerListHealthEntries) {
            if (mapOfSummaries != null) {
                DbMonDatabaseSummaryV6 summary = mapOfSummaries.get(entry.getConfigId());
                if (summary != null) {
                    // Performance state is converted to the V5 mobile form and collector status to
                    // the V6 form.
                    summary.setPerformanceState(PerformanceStateV5.convert(entry.getPerformanceState()));
                    summary.setCollectorStatus(DBCollectorStatusV6.convert(entry.getCollectorStatus()));
                } else {
                    logger.warning("Enable to find DBServerListEntry for configId" + entry.getConfigId());
                }
            }

        }
        return dbSummaries;
    }

    //API to fetch db details for provided database details
    public DbMonDatabaseDetailV6 getDbDetailsV6(long dbServerId, String timeRangeString, boolean includeBaseline,
                                                long dbConfigId, int maxDataPointsPerMetric) throws ServerException {

        DbMonDatabaseDetailV6 dbMonDatabaseDetail = new DbMonDatabaseDetailV6();
        BaselineUiService baselineUiService = getUIServiceLocator().getBaselineUiService();
        // The baseline id always comes from the default baseline of the database-monitoring
        // application. It is passed to both the KPI and hardware calls whatever the value of
        // includeBaseline.
        MetricBaseline metricBaseline = baselineUiService.getDefaultBaseline(getUIServiceLocator().getDbMonitoringUiService().getDBMonApplicationId());
        long baselineId = metricBaseline.getId();

        //Load Activity Charts
        DBDashboardGraphData kpiData = getUIServiceLocator().getDbServerDashboardUiService().getKpiData(dbServerId, includeBaseline, baselineId, timeRangeString, maxDataPointsPerMetric);
        dbMonDatabaseDetail.setKpiData(kpiData);
        // The overall performance state of the detail is taken from the KPI data, not from a
        // separate health call.
        dbMonDatabaseDetail.setPerformanceState(PerformanceStateV5.convert(kpiData.getPerformanceState()));

        //Get Wait state data
        try {

            DBDashboardWaitStateData waitStateData = getUIServiceLocator().getDbServerDashboardUiService().getWaitStateData(dbServerId, timeRangeString);
            // If the data or its map is null, the wait-state map is left unset and the rest of the
            // detail is still returned.
            if (waitStateData != null && waitStateData.getWaitStateMap() != null) {
                dbMonDatabaseDetail.setWaitStateMap(waitStateData.getWaitStateMap());
            }

        } catch (ServerException exception) {
            //Wait state data is optional; leave it out if the call fails.
            logger.warning("Unable to getWaitStateData, maybe analytics is down?");
            logger.warning(exception.getMessage());
        }

        // Unlike the wait-state call, a ServerException from the hardware call is not caught, so
        // the whole method fails.
        DBDashboardGraphData hardwareData = getUIServiceLocator().getDbServerDashboardUiService().getHardwareData(dbServerId, includeBaseline, baselineId, timeRangeString, maxDataPointsPerMetric);
        dbMonDatabaseDetail.setHardwareData(hardwareData);
        return dbMonDatabaseDetail;
    }

    /**
     * Cluster form of getDbDetailsV6. Every call is keyed by config id instead of server id, and
     * the detail also lists the servers registered under that config.
     */
    public DbMonDatabaseDetailV6 getDbClusterDetailsV6(long dbConfigId, String timeRangeString, boolean includeBaseline, int maxDataPointsPerMetric) throws ServerException {

        DbMonDatabaseDetailV6 dbMonDatabaseDetail = new DbMonDatabaseDetailV6();
        BaselineUiService baselineUiService = getUIServiceLocator().getBaselineUiService();
        MetricBaseline metricBaseline = baselineUiService.getDefaultBaseline(getUIServiceLocator().getDbMonitoringUiService().getDBMonApplicationId());
        long baselineId = metricBaseline.getId();

        // These servers are set on the detail before any chart data is loaded.
        DBServer[] dbServers = getUIServiceLocator().getDbMonitoringUiService().getDBServersByConfig(dbConfigId);
        dbMonDatabaseDetail.setDbServers(dbServers);

        //Load Activity Charts
        DBDashboardGraphData kpiData = getUIServiceLocator().getDbServerDashboardUiService().getClusterKpiData(dbConfigId, includeBaseline, baselineId, timeRangeString, maxDataPointsPerMetric);
        dbMonDatabaseDetail.setKpiData(kpiData);
        dbMonDatabaseDetail.setPerformanceState(PerformanceStateV5.convert(kpiData.getPerformanceState()));

        //Get Wait state data
        try {

            DBDashboardWaitStateData waitStateData = getUIServiceLocator().getDbServerDashboardUiService().getClusterWaitStateData(dbConfigId, timeRangeString);
            if (waitStateData != null && waitStateData.getWaitStateMap() != null) {
                dbMonDatabaseDetail.setWaitStateMap(waitStateData.getWaitStateMap());
            }

        } catch (ServerException exception) {
            //Wait state data is optional; leave it out if the call fails.
            logger.warning("Unable to getClusterWaitStateData, maybe analytics is down?");
            logger.warning(exception.getMessage());
        }

        // As in the single-server version, a failure here is not caught, whereas a wait-state
        // failure only logs a warning.
        DBDashboardGraphData hardwareData = getUIServiceLocator().getDbServerDashboardUiService().getClusterHardwareData(dbConfigId, includeBaseline, baselineId, timeRangeString, maxDataPointsPerMetric);
        dbMonDatabaseDetail.setHardwareData(hardwareData);
        return dbMonDatabaseDetail;
    }
}
