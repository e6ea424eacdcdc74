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

@TSCodeGen(
    exclude = true
)
public class DbMonMobileUiServiceV6Impl extends AUiService implements DbMonMobileUiServiceV6 {

  private static Logger logger = Logger.getLogger(DbMonMobileUiServiceV6Impl.class.getName());
  private final DatabaseListUiServiceImpl databaseListUiService;

  /**
   * Builds its own database list service over a fresh DbMonUiServiceLocator, separate from
   * getUIServiceLocator().
   */
  public DbMonMobileUiServiceV6Impl() {
    DbMonUiServiceLocator dbMonUiServiceLocator = new DbMonUiServiceLocator();
    databaseListUiService = new DatabaseListUiServiceImpl(
        new DatabaseHealthFetcher(dbMonUiServiceLocator), dbMonUiServiceLocator);
  }

  /**
   * This method grabs the names for all databases
   *
   * @return an array of RecordV4 or null
   */
  @Override
  public RecordV4[] getDatabaseNamesV6() throws ServerException {
    DBServerListEntry[] databaseList = getUIServiceLocator().getDbMonitoringUiService().getDatabaseList();

    RecordV4[] records = null;

    // Returns null, not an empty array, when there are no databases, so callers must handle null.
    if (databaseList != null && databaseList.length > 0) {
      records = new RecordV4[databaseList.length];

      int i = 0;
      for (DBServerListEntry db : databaseList) {
        RecordV4 recordV4 = new RecordV4();
        recordV4.setId(db.getConfigId());
        recordV4.setName(db.getName());

        records[i++] = recordV4;
      }
    }
    return records;
  }

  /**
   * This method is a batch call to fetch summaries for the databases ids given
   *
   * @param timeRangeString        the time range string to query for
   * @param databaseConfigIds      the database config IDs to query for
   * @param maxDataPointsPerMetric the maxDataPoints to return
   * @return an array of DbMonDatabaseSummaryV6, or null if there are none
   */
  @Override
  public DbMonDatabaseSummaryV6[] getDbSummaryByIdsV6(String timeRangeString, Long[] databaseConfigIds, int maxDataPointsPerMetric) throws ServerException {
    PaginatedRequest<List<Long>, DatabaseListColumns> request = new PaginatedRequest<>();

    // Arrays.asList wraps the caller's array directly; a null databaseConfigIds throws
    // NullPointerException here.
    request.requestFilter = Arrays.asList(databaseConfigIds);

    ArrayList<DatabaseListColumns> columns = new ArrayList<>();
    columns.add(DatabaseListColumns.HEALTH);
    columns.add(DatabaseListColumns.CPU);
    columns.add(DatabaseListColumns.QUERIES);
    columns.add(DatabaseListColumns.TIME_SPENT);

    TimeRangeSpecifier timeRange = getTimeRangeFromUrlParam(timeRangeString);

    request.resultColumns = columns;
    request.offset = 0;
    // Both bounds are read through readTimeRangeWithoutMutate so the specifier is not changed by
    // reading it.
    request.timeRangeEnd = timeRange.readTimeRangeWithoutMutate().getEndTime().getTime();
    request.timeRangeStart = timeRange.readTimeRangeWithoutMutate().getStartTime().getTime();
    request.limit = -1;

    PaginatedResult<DBServerListEntry> results = databaseListUiService.getData(maxDataPointsPerMetric, request);

    List<DBServerListEntry> listResults = results.data;
    DBServerListEntry[] dbServerListEntries = listResults.toArray(new DBServerListEntry[listResults.size()]);
    DbMonDatabaseSummaryV6[] dbSummaries = null;

    HashMap<Long, DbMonDatabaseSummaryV6> mapOfSummaries = null;

    // An empty result leaves both dbSummaries and the map null: the method then returns null and
    // the health loop below changes nothing.
    if (dbServerListEntries.length > 0) {
      dbSummaries = new DbMonDatabaseSummaryV6[dbServerListEntries.length];
      mapOfSummaries = new HashMap<>(dbServerListEntries.length);

      int i = 0;
      for (DBServerListEntry dbSummary : dbServerListEntries) {
        DbMonDatabaseSummaryV6 dbSummaryForMobileApp = UiToMobileAppDtoBridge.convert(dbSummary);
        dbSummaries[i++] = dbSummaryForMobileApp;
        // The map holds the same objects as the array, so health updates made through the map show
        // up in the returned array, which keeps the list service's order.
        mapOfSummaries.put(dbSummaryForMobileApp.getConfigId(), dbSummaryForMobileApp);
      }
    }

    // fetching database health to populate PerformanceState and collector status
    DBServerListEntry[] dbServerListHealthEntries = getUIServiceLocator().getDbMonitoringUiService().getAllDatabasesHealth(timeRangeString);

    // Health comes for all databases, not only the requested ids, so every unrequested database
    // logs a warning and is otherwise ignored.
    for (DBServerListEntry entry : dbServerListHealthEntries) {
      if (mapOfSummaries != null) {
        DbMonDatabaseSummaryV6 summary = mapOfSummaries.get(entry.getConfigId());
        if (summary != null) {
          summary.setPerformanceState(PerformanceStateV5.convert(entry.getPerformanceState()));
          summary.setCollectorStatus(DBCollectorStatusV6.convert(entry.getCollectorStatus()));
        } else {
          logger.warning("Enable to find DBServerListEntry for configId" + entry.getConfigId());
        }
      }
    }

    return dbSummaries;
  }

  /**
   * This method fetches database details for a given dbServerId, including KPI, wait state and hardware data
   *
   * @param dbServerId             the database server ID to query for
   * @param timeRangeString        the time range string to query for
   * @param includeBaseline        whether or not to include baseline data with the result
   * @param dbConfigId             the database config ID (not used)
   * @param maxDataPointsPerMetric the maxDataPoints to return
   * @return an DbMonDatabaseDetailV6
   */
  @Override
  public DbMonDatabaseDetailV6 getDbDetailsV6(long dbServerId, String timeRangeString, boolean includeBaseline, long dbConfigId, int maxDataPointsPerMetric) throws ServerException {
    DbMonDatabaseDetailV6 dbMonDatabaseDetail = new DbMonDatabaseDetailV6();

    BaselineUiService baselineUiService = getUIServiceLocator().getBaselineUiService();
    MetricBaseline metricBaseline = baselineUiService.getDefaultBaseline(getUIServiceLocator().getDbMonitoringUiService()
        .getDBMonApplicationId());
    // The DB monitoring application's default baseline is used for both the KPI and the hardware
    // requests.
    long baselineId = metricBaseline.getId();

    DBDashboardGraphData kpiData = getUIServiceLocator().getDbServerDashboardUiService().getKpiData(dbServerId, includeBaseline, baselineId, timeRangeString, maxDataPointsPerMetric);
    dbMonDatabaseDetail.setKpiData(kpiData);
    // Performance state is taken from the KPI data, so a change to how KPI data is fetched also
    // changes the reported state.
    dbMonDatabaseDetail.setPerformanceState(PerformanceStateV5.convert(kpiData.getPerformanceState()));
    // Wait-state data is optional: a ServerException from it is logged and the detail is returned
    // without a wait-state map, while KPI and hardware failures propagate to the caller.
    try {
      DBDashboardWaitStateData waitStateData = getUIServiceLocator().getDbServerDashboardUiService().getWaitStateData(dbServerId, timeRangeString);
      if (waitStateData != null && waitStateData.getWaitStateMap() != null) {
        dbMonDatabaseDetail.setWaitStateMap(waitStateData.getWaitStateMap());
      }
    } catch (ServerException exception) {
      logger.warning("Unable to getWaitStateData, maybe analytics is down?");
      logger.warning(exception.getMessage());
    }

    DBDashboardGraphData hardwareData = getUIServiceLocator().getDbServerDashboardUiService().getHardwareData(dbServerId, includeBaseline, baselineId, timeRangeString, maxDataPointsPerMetric);
    dbMonDatabaseDetail.setHardwareData(hardwareData);
    return dbMonDatabaseDetail;
  }

  /**
   * This method fetches database Cluster details for a given dbConfigId, including performance metrics and server configurations
   *
   * @param dbConfigId             the database config ID to query for
   * @param timeRangeString        the time range string to query for
   * @param includeBaseline        whether or not to include baseline data with the result
   * @param maxDataPointsPerMetric the maxDataPoints to return
   * @return an DbMonDatabaseDetailV6
   */
  @Override
  public DbMonDatabaseDetailV6 getDbClusterDetailsV6(long dbConfigId, String timeRangeString, boolean includeBaseline, int maxDataPointsPerMetric) throws ServerException {
    DbMonDatabaseDetailV6 dbMonDatabaseDetail = new DbMonDatabaseDetailV6();

    BaselineUiService baselineUiService = getUIServiceLocator().getBaselineUiService();
    MetricBaseline metricBaseline = baselineUiService.getDefaultBaseline(getUIServiceLocator().getDbMonitoringUiService()
        .getDBMonApplicationId());
    long baselineId = metricBaseline.getId();

    // Unlike the single-server detail, the cluster detail also carries every server configured
    // under dbConfigId.
    DBServer[] dbServers = getUIServiceLocator().getDbMonitoringUiService().getDBServersByConfig(dbConfigId);
    dbMonDatabaseDetail.setDbServers(dbServers);

    DBDashboardGraphData kpiData = getUIServiceLocator().getDbServerDashboardUiService().getClusterKpiData(dbConfigId, includeBaseline, baselineId, timeRangeString, maxDataPointsPerMetric);
    dbMonDatabaseDetail.setKpiData(kpiData);
    dbMonDatabaseDetail.setPerformanceState(PerformanceStateV5.convert(kpiData.getPerformanceState()));
    // Same rule as for a single server: only the wait-state call is allowed to fail without
    // failing the whole request.
    try {
      DBDashboardWaitStateData waitStateData = getUIServiceLocator().getDbServerDashboardUiService().getClusterWaitStateData(dbConfigId, timeRangeString);
      if (waitStateData != null && waitStateData.getWaitStateMap() != null) {
        dbMonDatabaseDetail.setWaitStateMap(waitStateData.getWaitStateMap());
      }
    } catch (ServerException exception) {
      logger.warning("Unable to getClusterWaitStateData, maybe analytics is down?");
      logger.warning(exception.getMessage());
    }

    DBDashboardGraphData hardwareData = getUIServiceLocator().getDbServerDashboardUiService().getClusterHardwareData(dbConfigId, includeBaseline, baselineId, timeRangeString, maxDataPointsPerMetric);
    dbMonDatabaseDetail.setHardwareData(hardwareData);

    return dbMonDatabaseDetail;
  }
}
