/*
 * Builds the database list page: one row per collector configuration, filtered, sorted and paged.
 * Each request fetches every list entry for the time range from the dashboard manager and turns
 * each entry into a row holding its rolled up metric values. When health is asked for, it rates
 * each row as a server or as a whole configuration. The rows then go through the name, health,
 * type and numeric filters (or an id set), and are sorted by a chain of comparators. Last, the
 * page is cut out of them, and the total count is that of all matching rows before paging.
 */
package com.appdynamics.ui.dbmon.impl.services.alldatabaseslist;

import com.appdynamics.ui.api.dbmon.dto.DBServerListEntry;
import com.appdynamics.ui.api.dbmon.services.databaseList.DatabaseListColumns;
import com.appdynamics.ui.api.dbmon.services.databaseList.DatabaseListNameValueFilter;
import com.appdynamics.ui.api.dbmon.services.databaseList.DatabaseListRequestFilter;
import com.appdynamics.ui.api.dbmon.services.databaseList.DatabaseListUiService;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.appdynamics.ui.dbmon.impl.util.DatabaseHealthFetcher;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.dbmon.DBListEntry;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;
import com.fenvetra.ee.controller.api.dto.pages.shared.ColumnSort;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.SortDirection;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The list of monitored databases, one row per collector configuration, with the rolled up list
 * metrics (queries, time spent, CPU) of the time range of the request, their series when a trend
 * column is asked for, and the health when the health column is asked for. Rows are filtered,
 * sorted and paged as the request says.
 */
public class DatabaseListUiServiceImpl implements DatabaseListUiService {

    /**
     * Metric paths, used as keys into each row's rolled up metric map. Numeric filters and metric
     * sorting find a column's value through them.
     */
    static final String QUERIES_METRIC = "DB|KPI|Calls per Minute";
    static final String TIME_SPENT_METRIC = "DB|KPI|Time Spent in Executions (s)";
    static final String CPU_METRIC = "Hardware Resources|CPU|%Busy";

    /**
     * Gives the health states that setHealth puts on the rows.
     */
    private final DatabaseHealthFetcher databaseHealthFetcher;
    private final DbMonUiServiceLocator serviceLocator;

    @Inject
    public DatabaseListUiServiceImpl(DatabaseHealthFetcher databaseHealthFetcher, DbMonUiServiceLocator serviceLocator) {
        this.databaseHealthFetcher = databaseHealthFetcher;
        this.serviceLocator = serviceLocator;
    }

    @Override
    public PaginatedResult<DBServerListEntry> getKeysAndMetadata(int maxDataPointsPerMetric,
            PaginatedRequest<DatabaseListRequestFilter, DatabaseListColumns> request) throws ServerException {
        // Every row is fetched and filtered in memory, so the filter and paging never narrow the
        // fetch.
        List<DBServerListEntry> rows = getRows(maxDataPointsPerMetric, request.resultColumns, request.timeRangeStart,
                request.timeRangeEnd);
        List<DBServerListEntry> matching = new ArrayList<DBServerListEntry>();
        for (DBServerListEntry row : rows) {
            if (matches(row, request.requestFilter)) {
                matching.add(row);
            }
        }
        return sortAndPage(matching, request.columnSorts, request.offset, request.limit);
    }

    /**
     * The rows of the given collector configuration ids.
     */
    @Override
    public PaginatedResult<DBServerListEntry> getData(int maxDataPointsPerMetric,
            PaginatedRequest<List<Long>, DatabaseListColumns> request) throws ServerException {
        List<DBServerListEntry> rows = getRows(maxDataPointsPerMetric, request.resultColumns, request.timeRangeStart,
                request.timeRangeEnd);
        // A null id list means no restriction. An empty list matches no row, because an empty set
        // contains nothing.
        Set<Long> configIds = request.requestFilter == null ? null : new HashSet<Long>(request.requestFilter);
        List<DBServerListEntry> matching = new ArrayList<DBServerListEntry>();
        for (DBServerListEntry row : rows) {
            if (configIds == null || configIds.contains(row.getConfigId())) {
                matching.add(row);
            }
        }
        return sortAndPage(matching, request.columnSorts, request.offset, request.limit);
    }

    @Override
    public DBServerListEntry[] getExportData(int maxDataPointsPerMetric,
            PaginatedRequest<List<Long>, DatabaseListColumns> request) throws ServerException {
        // The export passes the same request through getData, so its offset, limit and sorts still
        // apply.
        List<DBServerListEntry> data = getData(maxDataPointsPerMetric, request).data;
        return data.toArray(new DBServerListEntry[data.size()]);
    }

    /**
     * The number of collector configurations, that is of rows of the list.
     */
    @Override
    public int getCount() throws ServerException {
        // This counts the stored configurations directly; no filter or time range affects it.
        return serviceLocator.getDBMonService().dbMonitorConfigStore().count();
    }

    private List<DBServerListEntry> getRows(int maxDataPointsPerMetric, List<DatabaseListColumns> columns, long startTime,
                                            long endTime) throws ServerException {
        TimeRangeSpecifier timeRange = new TimeRangeSpecifier(startTime, endTime);
        // Metric series are only asked for when a trend column is requested. A null column list
        // asks for none.
        boolean includeRegularMetricData = columns != null && (columns.contains(DatabaseListColumns.QUERIES_TREND)
                || columns.contains(DatabaseListColumns.TIME_SPENT_TREND) || columns.contains(DatabaseListColumns.CPU_TREND));
        DBListEntry[] entries = serviceLocator.getDBDashboardManager().getAllDBList(timeRange, true, includeRegularMetricData,
                maxDataPointsPerMetric);
        List<DBServerListEntry> rows = new ArrayList<DBServerListEntry>();
        // A null result from the dashboard manager gives an empty list rather than a failure.
        if (entries == null) {
            return rows;
        }
        for (DBListEntry entry : entries) {
            rows.add(toRow(entry));
        }
        // A null column list counts as all columns, so health is then computed. Without health, a
        // row's deduced state stays whatever toRow left, and the health filter and sort read that.
        if (columns == null || columns.contains(DatabaseListColumns.HEALTH)) {
            setHealth(rows, timeRange);
        }
        return rows;
    }

    /**
     * Copies the entry field by field, except the rolled up metrics. For each of those it keeps
     * only the single value from rolledUpValue, keyed by metric path.
     */
    public static DBServerListEntry toRow(DBListEntry entry) {
        DBServerListEntry row = new DBServerListEntry();
        row.setId(entry.getId());
        row.setName(entry.getName());
        row.setDbType(entry.getDbType());
        row.setComponentId(entry.getComponentId());
        row.setNodeId(entry.getNodeId());
        row.setConfigId(entry.getConfigId());
        row.setRole(entry.getRole());
        row.setHardwareMonitoringEnabled(entry.isHardwareMonitoringEnabled());
        row.setServerHealth(entry.getServerHealth());
        // The series are only copied when present, so a row without them keeps the
        // DBServerListEntry default.
        if (entry.getMetricDatas() != null) {
            row.setMetricDatas(entry.getMetricDatas());
        }
        // The map is always set, even when empty, so metricValue can call get on it without a null
        // check. A metric with no value is left out, so it reads as null later.
        HashMap<String, Long> rolledUp = new HashMap<String, Long>();
        if (entry.getRolledUpMetricDatas() != null) {
            for (Map.Entry<String, MetricData> metric : entry.getRolledUpMetricDatas().entrySet()) {
                Long value = rolledUpValue(metric.getValue());
                if (value != null) {
                    rolledUp.put(metric.getKey(), value);
                }
            }
        }
        row.setRolledUpMetricDatas(rolledUp);
        return row;
    }

    /**
     * Takes the value of the first timeslice as the rolled up value. A null metric, null or empty
     * slice array, null first slice or null metric value all give null.
     */
    private static Long rolledUpValue(MetricData metricData) {
        if (metricData == null || metricData.getDataTimeslices() == null || metricData.getDataTimeslices().length == 0) {
            return null;
        }
        MetricDataTimeslice timeslice = metricData.getDataTimeslices()[0];
        return timeslice == null || timeslice.getMetricValue() == null ? null : timeslice.getMetricValue().getValue();
    }

    /**
     * A configuration with more than one server (a row with a tier) is rated as a whole, a single
     * server by itself.
     */
    public void setHealth(List<DBServerListEntry> rows, TimeRangeSpecifier timeRange) throws ServerException {
        // Rows with a positive component id go into the config set and are rated by config id.
        // Other rows are rated by server id, but only when that id is positive. A row with neither
        // gets no state and so falls back to UNDEFINED.
        Set<Long> serverIds = new HashSet<Long>();
        Set<Long> configIds = new HashSet<Long>();
        for (DBServerListEntry row : rows) {
            if (row.getComponentId() > 0) {
                configIds.add(row.getConfigId());
            } else if (row.getId() > 0) {
                serverIds.add(row.getId());
            }
        }
        // Two fetches: the servers one by one (false), and the configurations as wholes (true).
        // Each result keeps only the entries of the matching entity type.
        Map<Long, PerformanceState> serverStates = byId(databaseHealthFetcher.getHealthDataForDBServers(serverIds, timeRange, false),
                EntityType.DB_SERVER);
        Map<Long, PerformanceState> configStates = byId(databaseHealthFetcher.getHealthDataForDBServers(configIds, timeRange, true),
                EntityType.DB_MONITOR_CONFIG);
        for (DBServerListEntry row : rows) {
            PerformanceState state = row.getComponentId() > 0 ? configStates.get(row.getConfigId()) : serverStates.get(row.getId());
            // Any row that the fetch gave no state gets UNDEFINED, so every row leaves with a
            // non-null state. The displayed state is set to the same value.
            row.setDeducedPerformanceState(state == null ? PerformanceState.UNDEFINED : state);
            row.setPerformanceState(row.getDeducedPerformanceState());
        }
    }

    /**
     * Re-keys the health map by entity id, dropping entries of any other entity type. A null map
     * gives an empty one.
     */
    private static Map<Long, PerformanceState> byId(Map<IEntityDefinition, PerformanceState> states, EntityType entityType) {
        Map<Long, PerformanceState> byId = new HashMap<Long, PerformanceState>();
        if (states != null) {
            for (Map.Entry<IEntityDefinition, PerformanceState> state : states.entrySet()) {
                if (state.getKey().getEntityType() == entityType) {
                    byId.put(state.getKey().getEntityId(), state.getValue());
                }
            }
        }
        return byId;
    }

    /**
     * A null filter passes every row. Within a filter, a null or empty part places no limit, and
     * the parts are joined with AND.
     */
    private static boolean matches(DBServerListEntry row, DatabaseListRequestFilter filter) {
        if (filter == null) {
            return true;
        }
        // Case-insensitive substring match; a row with no name fails any non-empty name filter.
        // For example, "prod" matches "Orders-PROD-1".
        if (filter.name != null && !filter.name.isEmpty()
                && (row.getName() == null || !row.getName().toLowerCase().contains(filter.name.toLowerCase()))) {
            return false;
        }
        // Checks the row's deduced state, which only setHealth fills in.
        if (filter.health != null && filter.health.length > 0
                && !Arrays.asList(filter.health).contains(row.getDeducedPerformanceState())) {
            return false;
        }
        if (filter.dbTypes != null && filter.dbTypes.length > 0 && !Arrays.<DBServerType>asList(filter.dbTypes).contains(row.getDbType())) {
            return false;
        }
        if (filter.numericFilters != null) {
            // Every numeric filter must hold; the first one that fails rejects the row.
            for (DatabaseListNameValueFilter numericFilter : filter.numericFilters) {
                if (!matches(row, numericFilter)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * EQ and NOT_EQ compare the rolled up value of the column's metric with the value; LIKE looks
     * for the value's digits in it. A row without the metric matches only NOT_EQ.
     */
    private static boolean matches(DBServerListEntry row, DatabaseListNameValueFilter filter) {
        // An incomplete numeric filter places no limit.
        if (filter == null || filter.nameAndValue == null || filter.operatorType == null) {
            return true;
        }
        Long value = metricValue(row, filter.nameAndValue.name);
        switch (filter.operatorType) {
            case EQ:
                return value != null && value == filter.nameAndValue.value;
            case NOT_EQ:
                return value == null || value != filter.nameAndValue.value;
            case LIKE:
                // Compares decimal strings, so a filter value of 12 matches a rolled up value of
                // 3120.
                return value != null && String.valueOf(value).contains(String.valueOf(filter.nameAndValue.value));
            default:
                return true;
        }
    }

    private static Long metricValue(DBServerListEntry row, DatabaseListColumns column) {
        String metric = metricOf(column);
        // Gives null for columns that have no metric, and for metrics missing from the row.
        return metric == null ? null : row.getRolledUpMetricDatas().get(metric);
    }

    /**
     * A column and its trend column share the same metric, so they filter and sort on the same
     * rolled up value.
     */
    private static String metricOf(DatabaseListColumns column) {
        if (column == null) {
            return null;
        }
        switch (column) {
            case QUERIES:
            case QUERIES_TREND:
                return QUERIES_METRIC;
            case TIME_SPENT:
            case TIME_SPENT_TREND:
                return TIME_SPENT_METRIC;
            case CPU:
            case CPU_TREND:
                return CPU_METRIC;
            default:
                return null;
        }
    }

    private static PaginatedResult<DBServerListEntry> sortAndPage(List<DBServerListEntry> rows,
            List<ColumnSort<DatabaseListColumns>> columnSorts, int offset, int limit) {
        // Sorts are chained in request order, so later sorts only break ties left by earlier ones.
        // A sort with no comparator is skipped; if none is left, the rows keep their fetched
        // order.
        if (columnSorts != null && !columnSorts.isEmpty()) {
            Comparator<DBServerListEntry> comparator = null;
            for (ColumnSort<DatabaseListColumns> columnSort : columnSorts) {
                Comparator<DBServerListEntry> next = comparatorOf(columnSort.column);
                if (next == null) {
                    continue;
                }
                if (columnSort.direction == SortDirection.DESC) {
                    // Reversing the whole comparator also moves null values from first to last.
                    next = next.reversed();
                }
                comparator = comparator == null ? next : comparator.thenComparing(next);
            }
            if (comparator != null) {
                // Collections.sort is stable, so rows that tie on every sort keep their fetched
                // order.
                Collections.sort(rows, comparator);
            }
        }
        // The offset is clamped to 0 through the row count. A negative limit means all rows after
        // the offset. For example, with 25 rows, offset 20 and limit 10, from is 20 and to is
        // min(25, 30) = 25, which returns 5 rows with totalCount 25.
        int from = Math.max(0, Math.min(offset, rows.size()));
        int to = limit < 0 ? rows.size() : Math.min(rows.size(), from + limit);
        PaginatedResult<DBServerListEntry> result = new PaginatedResult<DBServerListEntry>(
                new ArrayList<DBServerListEntry>(rows.subList(from, to)));
        result.totalCount = rows.size();
        return result;
    }

    private static Comparator<DBServerListEntry> comparatorOf(final DatabaseListColumns column) {
        if (column == null) {
            return null;
        }
        // ID, NAME, HEALTH and TYPE sort on row fields, with nulls first. Every other column sorts
        // on its rolled up metric value.
        switch (column) {
            case ID:
                return Comparator.comparingLong(DBServerListEntry::getId);
            case NAME:
                return Comparator.comparing(DBServerListEntry::getName, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
            case HEALTH:
                return Comparator.comparing(DBServerListEntry::getDeducedPerformanceState,
                        Comparator.nullsFirst(Comparator.<PerformanceState>naturalOrder()));
            case TYPE:
                return Comparator.comparing(DBServerListEntry::getDbType, Comparator.nullsFirst(Comparator.<DBServerType>naturalOrder()));
            default:
                // A row that lacks the metric sorts as null, ahead of all values in ascending
                // order. For a column that has no metric, every row compares equal.
                return Comparator.comparing(row -> metricValue(row, column), Comparator.nullsFirst(Comparator.<Long>naturalOrder()));
        }
    }
}
