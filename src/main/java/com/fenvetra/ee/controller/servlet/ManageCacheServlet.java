/*
 * Serves an administrative HTTP page, limited to the system role, for inspecting and managing
 * in-memory caches. GET requests dispatch on the "store" parameter. With no value it renders
 * second-level cache statistics, plus forms whose buttons POST back an "action". Other values list
 * cached metrics, set the monitored metric IDs, print estimated sizes of the performance-data
 * stores and their buffers, export one minute of metric rows from the database as CSV, or dump
 * snapshot caches filtered by time and by node or machine. POST requests run the chosen cache
 * operation through the configuration manager and print one confirmation line.
 */
package com.fenvetra.ee.controller.servlet;

import com.appdynamics.baselines.cache.BaselineMemoryDataStore;
import com.appdynamics.metadata.cache.CacheAdmin;
import com.appdynamics.metadata.cache.EntityIdMetricIdKeyedCache;
import com.appdynamics.metadata.cache.EntityIdMetricIdTuple;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.cache.entitycache.EntityCacheRegionStatistics;
import com.appdynamics.metric.query.MetricDataWriterBean;
import com.appdynamics.metric.query.MetricDebugContext;
import com.appdynamics.metric.query.db.CacheableMetricEntry;
import com.appdynamics.metric.query.db.MetricQueryDataCache;
import com.appdynamics.metric.query.db.MetricTable;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.services.cache.Stats;
import com.appdynamics.platform.services.metricdatacache.MetricCacheAdmin;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricScopePair;
import com.fenvetra.ee.controller.api.dto.SecondLevelCacheStatistics;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MachineSnapshotFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.agent.db.EventMemoryDataStore;
import com.fenvetra.ee.controller.beans.agent.db.IMachineSnapshotMemoryDataStore;
import com.fenvetra.ee.controller.beans.agent.db.MachineSnapshotMemoryDataStore;
import com.fenvetra.ee.controller.beans.agent.db.ProcSnapMemoryDataStore;
import com.fenvetra.ee.controller.beans.agent.db.RequestMemoryDataStore;
import com.fenvetra.ee.controller.beans.agent.db.TopSummaryStatsDetailStringStore;
import com.fenvetra.ee.controller.beans.agent.event.EventDataWriterBean;
import com.fenvetra.ee.controller.beans.agent.request.RequestSegmentDataWriterBean;
import com.fenvetra.ee.controller.beans.agent.request.TopSummaryStatsWriterBean;
import com.fenvetra.ee.controller.beans.agent.tss.cache.TopSummaryStatsMemoryStore;
import com.fenvetra.ee.controller.servlet.exceptions.ServletPermissionException;
import com.fenvetra.ee.controller.servlet.rest.common.ARESTServlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Encoder;

@SuppressWarnings("unused")
public class ManageCacheServlet extends HttpServlet implements Servlet {
  private static final long serialVersionUID = 1L;

  /**
   * Injected by the container; supplies the second-level cache statistics for the GET page and
   * carries out every POST action.
   */
  @EJB
  private IConfigurationManager configManager;

  /**
   * Used only to bracket the metric-data query; it is begun there and rolled back in a finally
   * block.
   */
  @Resource
  private UserTransaction userTransaction;

  /**
   * The metric-data export takes its JDBC connection from this datasource; it is protected, so
   * subclasses can reach it.
   */
  @Resource(mappedName = "jdbc/controller_ds")
  protected DataSource datasource;

  /**
   * HTML-escapes request values before they are echoed into the output; it is set only through the
   * constructors.
   */
  private Encoder encoder;

  /**
   * The container uses this no-argument constructor; it delegates with ESAPI's default encoder.
   */
  @VisibleForTesting
  public ManageCacheServlet() {
    this(ESAPI.encoder());
  }

  /**
   * Lets tests supply their own encoder in place of ESAPI's default.
   */
  @VisibleForTesting
  public ManageCacheServlet(Encoder encoder) {
    this.encoder = encoder;
  }

  @Override
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    // Rejects callers without the system role before any cache is read. The check lives only here,
    // so code that calls doGetInternal directly skips it.
    if (!UserLoginContext.isSystemRole()) {
      throw new ServletPermissionException("The current user is not authorized to perform this action");
    }
    doGetInternal(request, response);
  }

  /**
   * An unrecognized store value falls through every branch and leaves the response empty. Any
   * exception, including checked SQL and transaction ones, is wrapped in a ServletException by the
   * outer catch.
   */
  protected void doGetInternal(HttpServletRequest request, HttpServletResponse response) throws ServletException {

    String store = request.getParameter("store");
    try {
      // A missing or empty store parameter shows the statistics page with its POST forms.
      if (StringUtils.isEmpty(store)) {
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        printSecondLevelCacheStatistics(out);
      } else if (store.equals("metric")) {
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();

        // If monitor-metrics is present, the parsed set is passed to MetricDebugContext instead of
        // reading the cache. An empty value passes an empty set. An absent parameter leaves
        // monitoring alone and lists the cached metrics instead.
        String monitorMetrics = request.getParameter("monitor-metrics");
        if (monitorMetrics != null) {
          ImmutableSet<MetricScopePair> monitoredEntities;
          if (monitorMetrics.isEmpty()) {
            monitoredEntities = ImmutableSet.of();
          } else {
            // Each comma-separated item becomes one MetricScopePair. For example, X.7.1234, where
            // X is an EntityType constant name, yields metric ID 1234 on entity 7 of type X.
            // Collecting into a set drops duplicate items.
            monitoredEntities =
                Arrays.stream(monitorMetrics.split(","))
                    .map(
                        s -> {
                          // Exactly three dot-separated parts are required, so "X.7" or "X.7.1.2"
                          // throws. A non-numeric ID or an unknown type name also throws. Each of
                          // these reaches the outer catch.
                          String[] split = s.split("\\.");
                          if (split.length != 3) {
                            throw new IllegalArgumentException("Invalid metric definition: '" + s + "'. Expected '<EntityType>.<EntityId>.<MetricId>'.");
                          }
                          // Note the order: the third part is the metric ID and the second part is
                          // the entity ID.
                          return new MetricScopePair(
                              Long.valueOf(split[2]),
                              new MemoryEfficientEntityDefinition(EntityType.valueOf(split[0]), Long.valueOf(split[1])));
                        })
                    .collect(Collectors.collectingAndThen(Collectors.toSet(), ImmutableSet::copyOf));
          }
          MetricDebugContext.setMonitoredMetricIDs(monitoredEntities);
          printMonitoredEntities(out, monitoredEntities);
        } else {
          printMetricCache(request, out);
        }
      } else if (store.equals("perf-data-cache")) {
        // With no type parameter, every block below runs in turn and all sizes appear on one page.
        // A type value runs only the block whose label matches, and an unmatched value prints
        // nothing.
        String type = request.getParameter("type");
        // currentType is reassigned before each block and also serves as the label prefix on the
        // printed lines.
        String currentType = "metric";
        if (type == null || type.equals(currentType)) {
          response.setContentType("text/html;charset=UTF-8");
          PrintWriter out = response.getWriter();
          MetricQueryDataCache metricQueryDataCache = GuiceEJBInjectorHolder.getInjector().getInstance(MetricQueryDataCache.class);
          // Only the one-minute frequency cache is reported. Its admin reports its own byte usage,
          // which selects the MetricCacheAdmin overload of printCacheSize.
          MetricCacheAdmin cache = metricQueryDataCache.getCache(MetricDataFrequency.ONE_MIN).getAdmin();
          printCacheSize(currentType + " " + MetricDataFrequency.ONE_MIN, cache, out);
          // Each "buffers" line measures a writer bean's data buffers, reported separately from
          // the store itself.
          printCacheSize(currentType + " buffers", MetricDataWriterBean.getDataBuffers(), out);
        }
        currentType = "metric-baseline";
        if (type == null || type.equals(currentType)) {
          response.setContentType("text/html;charset=UTF-8");
          PrintWriter out = response.getWriter();
          printCacheSize(currentType, BaselineMemoryDataStore.Factory.getMemoryDataStore(), out);
        }
        currentType = "rsd";
        if (type == null || type.equals(currentType)) {
          response.setContentType("text/html;charset=UTF-8");
          PrintWriter out = response.getWriter();
          printCacheSize(currentType, RequestMemoryDataStore.getMemoryDataStore(), out);
          printCacheSize(currentType + " buffers", RequestSegmentDataWriterBean.getDataBuffers(), out);
        }
        currentType = "psd";
        if (type == null || type.equals(currentType)) {
          response.setContentType("text/html;charset=UTF-8");
          PrintWriter out = response.getWriter();
          printCacheSize(currentType, ProcSnapMemoryDataStore.getMemoryDataStore(), out);
        }
        currentType = "msd";
        if (type == null || type.equals(currentType)) {
          response.setContentType("text/html;charset=UTF-8");
          PrintWriter out = response.getWriter();
          printCacheSize(currentType, MachineSnapshotMemoryDataStore.getMemoryDataStore(), out);
        }
        currentType = "tss";
        if (type == null || type.equals(currentType)) {
          response.setContentType("text/html;charset=UTF-8");
          PrintWriter out = response.getWriter();
          printCacheSize(currentType, TopSummaryStatsMemoryStore.getInstance(), out);
          printCacheSize(currentType + " buffers", TopSummaryStatsWriterBean.dataBuffer, out);
        }
        currentType = "tss-detail";
        if (type == null || type.equals(currentType)) {
          response.setContentType("text/html;charset=UTF-8");
          PrintWriter out = response.getWriter();
          printCacheSize(currentType, TopSummaryStatsDetailStringStore.getInstance(), out);
        }
        currentType = "event";
        if (type == null || type.equals(currentType)) {
          response.setContentType("text/html;charset=UTF-8");
          PrintWriter out = response.getWriter();
          printCacheSize(currentType, EventMemoryDataStore.getMemoryDataStore(), out);
          printCacheSize(currentType + " buffers", EventDataWriterBean.dataBuffers, out);
        }
      } else if (store.equals("metric-data")) {
        // Exports as CSV every row of the chosen metric table at one ts_min value. The
        // metric-table, use-cache and ts-min parameters are converted by the ARESTServlet helpers.
        response.setContentType("text/csv;charset=UTF-8");
        PrintWriter out = response.getWriter();
        MetricTable metricTable = ARESTServlet.parse(MetricTable.class, ARESTServlet.getParameter(request, "metric-table"));
        boolean useCache = ARESTServlet.parse(Boolean.class, ARESTServlet.getParameter(request, "use-cache"));
        int tsMin = ARESTServlet.parse(Integer.class, ARESTServlet.getParameter(request, "ts-min"));

        // The header is written before the mode check, so the cache mode still returns the header,
        // followed by the notice.
        out.println("metric_id, entity_id, sum_val, count_val, min_val, max_val, cur_val");

        if (useCache) {
          out.print("This mode is not supported");
        } else {
          // The transaction only brackets the read. The finally block rolls it back whether the
          // query succeeds or throws, so this export commits nothing.
          userTransaction.begin();
          try {
            try (Connection connection = datasource.getConnection()) {
              // Table and entity column names come from the MetricTable value, and ts_min is bound
              // as a parameter. Columns are selected in the header's order, so the positional
              // getLong calls below match it.
              try (PreparedStatement preparedStatement = connection.prepareStatement(
                  "select " +
                      "metric_id, " +
                      metricTable.getEntityColumn() + ", " +
                      "sum_val, count_val, min_val, max_val, cur_val from " +
                      metricTable.getTableName() + " " +
                      "where ts_min = ?")) {
                preparedStatement.setInt(1, tsMin);
                // execute followed by getResultSet reads the single result set that the select
                // produces.
                preparedStatement.execute();
                try (ResultSet resultSet = preparedStatement.getResultSet()) {
                  while (resultSet.next()) {
                    // Every column is read with getLong, so a SQL NULL prints as 0.
                    out.print(resultSet.getLong(1));
                    out.print(", ");
                    out.print(resultSet.getLong(2));
                    out.print(", ");
                    out.print(resultSet.getLong(3));
                    out.print(", ");
                    out.print(resultSet.getLong(4));
                    out.print(", ");
                    out.print(resultSet.getLong(5));
                    out.print(", ");
                    out.print(resultSet.getLong(6));
                    out.print(", ");
                    out.print(resultSet.getLong(7));
                    out.println();
                  }
                }
              }
            }
          } finally {
            userTransaction.rollback();
          }
        }
      } else if(store.equals("dump-rsd-cache")) {
        // The rsd and psd dumps share dumpSnapshotCache. The psd store is accepted there as a
        // RequestMemoryDataStore.
        RequestMemoryDataStore rmds = RequestMemoryDataStore.getMemoryDataStore();
        dumpSnapshotCache(response, rmds, request);
      } else if(store.equals("dump-psd-cache")) {
        ProcSnapMemoryDataStore rmds = ProcSnapMemoryDataStore.getMemoryDataStore();
        dumpSnapshotCache(response, rmds, request);
      } else if(store.equals("dump-msd-cache")) {
        // Machine snapshots use their own filter, keyed by machine ID, and a date-bearing time
        // format.
        MachineSnapshotMemoryDataStore dataStore = MachineSnapshotMemoryDataStore.getMemoryDataStore();
        dumpMachineSnapshotCache(response, dataStore, request);
      }

    } catch (Exception e) {
      throw new ServletException(e);
    }
  }

  /**
   * Builds a request-segment filter for one node and a time window, writes an HTML heading that
   * describes it, and then has the store dump matching entries to the same writer. The times use
   * HH:mm:ss with no date, so they parse onto the epoch day in the default time zone. A malformed
   * time throws ParseException, a missing one throws NullPointerException, and a missing or
   * non-numeric node throws NumberFormatException.
   */
  private void dumpSnapshotCache(HttpServletResponse response,
                                 RequestMemoryDataStore store, HttpServletRequest request)
      throws IOException, ParseException {
    response.setContentType("text/html;charset=UTF-8");
    PrintWriter out = response.getWriter();
    // A new formatter is made on each call, because a SimpleDateFormat instance holds mutable
    // parse state and must not be shared across concurrent requests.
    SimpleDateFormat datefmt = new SimpleDateFormat("HH:mm:ss");
    String startTime = request.getParameter("startTime");
    String endTime = request.getParameter("endTime");
    String nodeID = request.getParameter("node");
    RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
    TimeRangeSpecifier timerange = new TimeRangeSpecifier();
    timerange.setStartTime(datefmt.parse(startTime));
    timerange.setEndTime(datefmt.parse(endTime));
    timerange.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
    filter.setRangeSpecifier(timerange);
    filter.setApplicationComponentNodeIds(new long[] { Long.parseLong(nodeID) });

    // Each request value is HTML-encoded before it goes into the heading.
    String outStr = "Snapshot cache dump for Time Range : [" + encoder.encodeForHTML(startTime)
        + " - " + encoder.encodeForHTML(endTime)
        + "] @ Node ID = " + encoder.encodeForHTML(nodeID)
        + " being written to log file";
    out.println("<h2>" + outStr + " </h2>");
    store.dumpCache(filter, out);

  }

  /**
   * Follows the same flow as dumpSnapshotCache, but for one machine ID. The times must include a
   * date, as yyyy-MM-dd,HH:mm:ss with a comma between date and time, so the window is not fixed to
   * a single day.
   */
  private void dumpMachineSnapshotCache(HttpServletResponse response, IMachineSnapshotMemoryDataStore store,
                                        HttpServletRequest request) throws IOException, ParseException {
    response.setContentType("text/html;charset=UTF-8");
    PrintWriter out = response.getWriter();
    SimpleDateFormat datefmt = new SimpleDateFormat("yyyy-MM-dd,HH:mm:ss");
    String startTime = request.getParameter("startTime");
    String endTime = request.getParameter("endTime");
    String machineId = request.getParameter("machineId");
    MachineSnapshotFilter filter = new MachineSnapshotFilter();
    TimeRangeSpecifier timerange = new TimeRangeSpecifier();
    timerange.setStartTime(datefmt.parse(startTime));
    timerange.setEndTime(datefmt.parse(endTime));
    timerange.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
    filter.setRangeSpecifier(timerange);
    filter.setMachineIds(new long[] { Long.parseLong(machineId) });

    String outStr = "Snapshot cache dump for Time Range : [" + encoder.encodeForHTML(startTime)
        + " - " + encoder.encodeForHTML(endTime)
        + "] @ Machine ID = " + encoder.encodeForHTML(machineId)
        + " being written to log file as well.";
    out.println("<h2>" + outStr + " </h2>");
    store.dumpCache(filter, out);
  }

  /**
   * This overload is chosen when the static type is MetricCacheAdmin; the cache reports its own
   * memory usage.
   */
  private void printCacheSize(String cacheName, MetricCacheAdmin cache, PrintWriter out) {
    out.println(cacheName + " size in bytes " + cache.getMemoryUsageInBytes() + "<br>");
  }

  /**
   * Used for every other store and buffer; the size comes from
   * EntityCacheRegionStatistics.countObjectSize applied to the object, with the label passed
   * along.
   */
  private void printCacheSize(String cacheName, Object cache, PrintWriter out) {
    out.println(cacheName + " size in bytes " + EntityCacheRegionStatistics.countObjectSize(cache, cacheName) + "<br>");
  }

  /**
   * A data-to-fetch value other than "true" (case-insensitive) lists cached metric IDs: the
   * heading always prints, and the IDs follow only for a valid scope. A value of "true" prints
   * only a not-supported heading, and only when the scope is valid. So an invalid scope gives
   * either a heading alone or an empty page.
   */
  private void printMetricCache(HttpServletRequest request, PrintWriter out) {
    boolean data = Boolean.parseBoolean(request.getParameter("data-to-fetch"));
    MetricQueryDataCache metricQueryDataCache = GuiceEJBInjectorHolder.getInjector().getInstance(MetricQueryDataCache.class);
    EntityDefinition scope = getScope(request);

    if (!data) {
      out.println("<h1>Metrics Cached</h1>");
      if (scope == null)
        return;
      printMetricPairs(out, metricQueryDataCache.getCachedMetricsMap(), scope);
    } else {
      if (scope == null)
        return;
      out.println("<h1>Metric Cache - Not Supported</h1>");
    }
  }

  /**
   * Prints the set just passed to MetricDebugContext, one list item per pair, using
   * MetricScopePair.toString.
   */
  private void printMonitoredEntities(PrintWriter out, ImmutableSet<MetricScopePair> monitoredEntities) {
    out.println("<h1>List of monitored metric IDs</h1><ul>");
    monitoredEntities.forEach(metricScopePair -> out.println("<li>" + metricScopePair.toString() + "</li>"));
    out.println("</ul>");
  }

  /**
   * Returns null instead of throwing when either parameter is missing or malformed, such as an
   * unknown entity-type name or a non-numeric entity-id. Callers treat null as "no scope".
   */
  @SuppressWarnings("UnusedReturnValue")
  private EntityDefinition getScope(HttpServletRequest request) {
    try {
      EntityType entityType = EntityType.valueOf(request.getParameter("entity-type"));
      long entityId = Long.parseLong(request.getParameter("entity-id"));
      return new EntityDefinition(entityType, entityId);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Collects the distinct metric IDs cached for the scope's entity. The entity type selects the
   * per-type cache, and the entity-matching filter limits keys to that one entity ID. A type with
   * no cache prints an empty set.
   */
  private void printMetricPairs(PrintWriter out,
                                Map<EntityType, EntityIdMetricIdKeyedCache<CacheableMetricEntry>> map,
                                EntityDefinition scope) {
    Set<Long> metrics = new HashSet<>();
    EntityIdMetricIdKeyedCache<CacheableMetricEntry> cache = map.get(scope.getEntityType());
    if (cache != null) {
      Set<Long> singleton = Collections.singleton(scope.getEntityId());
      cache.collect(new EntityIdMetricIdTuple.EntityMatchingFilter(singleton),
          (key, value) -> metrics.add(key.getMetricId()));
    }

    out.println("<h6> Metric pairs for scope:" + scope.toString());
    out.println("<br>" + metrics.toString());
  }

  /**
   * Renders the action forms first and the statistics after. Each button posts back to this
   * servlet, with its value as the action parameter that doPostInternal compares by exact string,
   * so renaming a button value needs the same change there.
   */
  private void printSecondLevelCacheStatistics(PrintWriter out) throws ServerException {
    out.println("<h1>EhCache API Operations</h1>");
    out.println("<br><br><form method='post'>");
    out.println("<input type='submit' name='action' value='Clear EhCache'/><br/>");
    out.println("</form>");
    out.println("<br><form method='post'>");
    out.println("<input type='submit' name='action' value='Evict Stale EhCache Elements'/><br/>");
    out.println("</form>");
    out.println("<br><form method='post'>");
    out.println("<input type='submit' name='action' value='Refresh EhCache'/><br/>");
    out.println("</form>");

    out.println("<h1>Hibernate API Operations</h1>");
    out.println("<br><br><form method='post'>");
    out.println("<input type='submit' name='action' value='Reset Cache Statistics'/><br/>");
    out.println("</form>");
    out.println("<br><form method='post'>");
    // The field names regionName, className and roleName are the parameters doPostInternal reads
    // for these actions.
    out.println("Query cache region: <input type='text' name='regionName'>");
    out.println("<input type='submit' name='action' value='Clear Query Cache Region'/><br/>");
    out.println("</form>");
    out.println("<br><form method='post'>");
    out.println("Entity class full name: <input type='text' name='className'>");
    out.println("<input type='submit' name='action' value='Evict Entity Class'/><br/>");
    out.println("</form>");
    out.println("<br><form method='post'>");
    out.println("Entity collection role name: <input type='text' name='roleName'>");
    out.println("<input type='submit' name='action' value='Evict Collections'/><br/>");
    out.println("</form>");
    out.println("<h1>Second Level Cache Statistics</h1>");

    // Hibernate regions come from the configuration manager. Their total is summed in a first pass
    // so that it can print before the per-region details.
    SecondLevelCacheStatistics[] stats = configManager.getCacheStatistics();
    long totalSizeInMemory = 0L;
    for (SecondLevelCacheStatistics stat : stats) {
      totalSizeInMemory += stat.getSizeInMemory();
    }
    out.write("<br><br>Total Cache Size In Memory : " + totalSizeInMemory + " bytes");
    for (SecondLevelCacheStatistics stat : stats) {
      out.write("<br><br>Cache Region Name: " + stat.getCacheRegionName());
      out.write("<br>Element Count In Memory : " + stat.getElementCountInMemory());
      out.write("<br>Size In Memory : " + stat.getSizeInMemory() + " bytes");
      out.write("<br>Put Count : " + stat.getPutCount());
      out.write("<br>Hit Count : " + stat.getHitCount());
      out.write("<br>Miss Count : " + stat.getMissCount());

      // The hit ratio is an integer percent and truncates: 2 hits and 1 miss give 200 / 3 = 66%.
      // With zero lookups it prints N/A and skips the division.
      long totalCacheQueries = stat.getHitCount() + stat.getMissCount();
      if (totalCacheQueries > 0L) {
        out.write("<br>Hit Ratio : " + (stat.getHitCount() * 100 / totalCacheQueries) + "%");
      } else {
        out.write("<br>Hit Ratio : N/A");
      }
    }
    // Entity cache regions from CacheAdmin follow in the same layout. They have no size line and
    // are not part of the total above.
    Stats[] entityCacheStats = GuiceEJBInjectorHolder.getInjector().getInstance(CacheAdmin.class).getStats();
    for (Stats entityCacheStat : entityCacheStats) {

      out.write("<br><br>Cache Region Name: " + entityCacheStat.getCacheRegionName());
      out.write("<br>Element Count In Memory : " + entityCacheStat.size());
      out.write("<br>Put Count : " + entityCacheStat.writes());
      out.write("<br>Hit Count : " + entityCacheStat.hits());
      out.write("<br>Miss Count : " + entityCacheStat.misses());

      // Uses the same truncating percent and zero-lookup guard as the Hibernate regions.
      long totalCacheQueries = entityCacheStat.hits() + entityCacheStat.misses();
      if (totalCacheQueries > 0L) {
        out.write("<br>Hit Ratio : " + (entityCacheStat.hits() * 100 / totalCacheQueries) + "%");
      } else {
        out.write("<br>Hit Ratio : N/A");
      }
    }
  }

  @Override
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    // Applies the same system-role gate as doGet, before any cache is changed.
    if (!UserLoginContext.isSystemRole()) {
      throw new ServletPermissionException("The current user is not authorized to perform this action");
    }
    doPostInternal(request, response);
  }

  /**
   * Compares action exactly against the button values that printSecondLevelCacheStatistics
   * renders; an unrecognized value writes nothing. Each manager failure is wrapped in a
   * ServletException.
   */
  protected void doPostInternal(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    String action = request.getParameter("action");
    // The writer is fetched before dispatch, and these replies set no content type.
    PrintWriter out = response.getWriter();
    if (action.equals("Reset Cache Statistics")) {
      try {
        configManager.resetCacheStatistics();
        out.println("Successfully reset the 2nd level cache statistics!");
      } catch (Exception e) {
        throw new ServletException(e);
      }
    } else if (action.equals("Clear EhCache")) {
      try {
        configManager.clearEntitiesCache();
        out.println("Successfully cleared the 2nd level cache!");
      } catch (Exception e) {
        throw new ServletException(e);
      }
    } else if (action.equals("Evict Stale EhCache Elements")) {
      try {
        configManager.evictStaleCacheElements();
        out.println("Successfully evicted stale cache elements from the 2nd level cache!");
      } catch (Exception e) {
        throw new ServletException(e);
      }
    } else if (action.equals("Refresh EhCache")) {
      try {
        configManager.refreshEntitiesCache();
        out.println("Successfully refreshed the 2nd level cache!");
      } catch (Exception e) {
        throw new ServletException(e);
      }
    } else if (action.equals("Clear Query Cache Region")) {
      try {
        String regionName = request.getParameter("regionName");
        configManager.clearHibernateQueryCache(regionName);
        // A blank region name is reported as Hibernate's standard query cache region. What is
        // cleared for a blank name is up to clearHibernateQueryCache.
        out.println("Successfully cleared Hibernate query cache region " + (StringUtils.isBlank(regionName) ? "org.hibernate.cache.StandardQueryCache" : encoder.encodeForHTML(regionName)));
      } catch (Exception e) {
        throw new ServletException(e);
      }
    } else if (action.equals("Evict Entity Class")) {
      try {
        String className = request.getParameter("className");
        // A blank class name is rejected before it reaches the manager; the
        // IllegalArgumentException is wrapped like any other failure.
        if (StringUtils.isBlank(className)) {
          throw new IllegalArgumentException("Class name not specified");
        }
        configManager.evictEntityClassFromHibernateCache(className);
        out.println("Successfully cleared entity class from Hibernate cache: " + encoder.encodeForHTML(className));
      } catch (Exception e) {
        throw new ServletException(e);
      }
    } else if (action.equals("Evict Collections")) {
      try {
        String roleName = request.getParameter("roleName");
        // A blank role name is rejected in the same way, before evictCollectionsFromHibernateCache
        // is called.
        if (StringUtils.isBlank(roleName)) {
          throw new IllegalArgumentException("Role name not specified");
        }
        configManager.evictCollectionsFromHibernateCache(roleName);
        out.println("Successfully cleared collections from Hibernate cache: " + encoder.encodeForHTML(roleName));
      } catch (Exception e) {
        throw new ServletException(e);
      }
    }
  }
}
