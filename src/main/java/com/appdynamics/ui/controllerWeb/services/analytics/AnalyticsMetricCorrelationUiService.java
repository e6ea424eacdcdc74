/*
 * Gathers the metrics found under a fixed set of path prefixes in the account's applications,
 * sends them to a remote correlation client against one chosen metric, and returns the correlated
 * results. The constructor collects the application ids once and obtains an executor registered
 * under a fixed name. For each application, getMetricDefinitionToPathMap runs path-pattern lookups
 * on a fresh thread pool; metric data for the definitions found is then queried over the requested
 * time range, converted by the fromDto pair, and split into the selected metric and the
 * candidates. correlatedMetrics starts the correlation and blocks while polling for its result,
 * whereas correlateMetrics only starts it and returns the job id, which getCorrelatedMetrics
 * checks once per call.
 */
package com.appdynamics.ui.controllerWeb.services.analytics;

import com.appdynamics.analytics.shared.rest.client.metric.MetricCorrelationClient;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.services.threads.ExecutorConfig;
import com.appdynamics.platform.services.threads.ExecutorRegistry;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.analytics.AnalyticsCorrelatedMetricResults;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.google.common.base.Joiner;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Table;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.AllApplications;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.ServiceUnavailableException;
import com.fenvetra.ee.controller.beans.ControllerFlags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeoutException;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;

@UiCodeGen
@Path("analytics/metricCorrelation")
public class AnalyticsMetricCorrelationUiService extends AAnalyticsUiService {
    private static final Logger logger = Logger.getLogger(AnalyticsMetricCorrelationUiService.class.getName());

    // Property to turn on or off the Metric Correlation feature as a whole
    public static final String METRICS_CORRELATION_ENABLED_PROP = "metricCorrelation";

    /**
     * With the 200 ms interval, the polling task sleeps at most 50 × 200 = 10,000 ms in total
     * (plus the time of each remote call) before it gives up and returns null.
     */
    private static final int MAX_NUM_POLL = 50;
    private static final int POLL_INTERVAL_AS_MILLISECONDS = 200;
    /**
     * Each prefix is searched at depths 1 to 10, e.g. "Errors|*", "Errors|*|*" and so on, so every
     * application costs 10 prefixes × 10 depths = 100 lookups.
     */
    private static final int METRIC_TREE_LEVEL = 10;
    private static final String[] METRIC_PATH_PREFIXES = {"Application Infrastructure Performance", "Backends",
            "Business Transaction Performance", "End User Experience", "Errors", "Information Points", "Mobile",
            "Overall Application Performance", "Service Endpoints", "Analytics"};
    /**
     * Each term is matched with contains anywhere in the joined path, and the leading "|" means it
     * only matches after a separator, never at the start of the path.
     */
    private static final List<String> TERMS_APPEARED_IN_INVALID_METRIC = ImmutableList.of("|Number of Slow Calls",
            "|Number of Very Slow Calls", "|Normal Average Response Time (ms)");

    /**
     * Filled once in the constructor, so the application set is fixed for the life of this
     * instance.
     */
    private final List<Application> allMetricApplications;

    private final List<Long> allMetricApplicationIds;

    private final MetricBrowserService metricBrowser = GuiceEJBInjectorHolder.getInjector()
            .getInstance(MetricBrowserService.class);

    /**
     * Shared executor for the blocking poll in correlatedMetrics, created with thread limits of 2
     * and a value read from the controller flags.
     */
    private final Supplier<? extends ExecutorService> metricCorrelationExecutorSupplier;

    public AnalyticsMetricCorrelationUiService() {
        // Must run before the ids are derived, since the id list is mapped from this list in the
        // same order.
        allMetricApplications = fetchAllMetricApplications();
        allMetricApplicationIds = allMetricApplications.stream()
                .map(APersistentObject::getId)
                .collect(Collectors.toList());

        metricCorrelationExecutorSupplier = ExecutorRegistry.getInstance().registerExecutorIfAbsent("metric-correlation",
                ExecutorConfig.builder().threadLimits(2, ControllerFlags.getInstance()
                        .getWebAnalyticsMetricCorrelationExecutorThreadsMax()).build());
    }

    /**
     * Adds the three single applications first and then the four application arrays; any exception
     * is logged and swallowed, so the result may hold only the applications added before the
     * failure, or none.
     */
    private List<Application> fetchAllMetricApplications() {
        List<Application> fetchedMetricApplications = new ArrayList<>();

        try {
            AllApplications applications = getUIServiceLocator().getApplicationUiService().getApplicationsAllTypes();
            fetchedMetricApplications.add(applications.getAnalyticsApplication());
            fetchedMetricApplications.add(applications.getDbMonApplication());
            fetchedMetricApplications.add(applications.getSimApplication());

            Arrays.stream(applications.getApmApplications()).forEach(fetchedMetricApplications::add);
            Arrays.stream(applications.getEumWebApplications()).forEach(fetchedMetricApplications::add);
            Arrays.stream(applications.getIotApplications()).forEach(fetchedMetricApplications::add);
            Arrays.stream(applications.getMobileAppContainers()).forEach(fetchedMetricApplications::add);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Fail to get metric all applications.", e);
        }

        // distinct relies on Application equality and keeps the first occurrence, so the order of
        // the adds above is preserved.
        return fetchedMetricApplications.stream()
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Blocking endpoint: any failure, including the polling timeout, is logged and rethrown as
     * ServiceUnavailableException.
     */
    @GET
    @Path("correlatedMetrics")
    public AnalyticsCorrelatedMetricResults correlatedMetrics(
            @QueryParam("selectedMetricAppId") long selectedMetricAppId, @QueryParam("timeRangeString") String timeRangeString,
            @QueryParam("selectedMetricId") long selectedMetricId)
            throws ServerException {
        try {
            // Stays null if no valid metric matches both selected ids, and is then passed to the
            // correlation client as null.
            MetricCorrelationClient.Metric selectedMetric = null;
            EntityType selectedMetricEntityType = null;
            // Remains 0, with a null entity type, when the selected metric is not found.
            long selectedMetricEntityId = 0;
            List<MetricCorrelationClient.Metric> allMetrics = new ArrayList<>(); // List of all metrics
            // Keyed by (application id, metric id), these tables give the entity type and id of
            // each candidate, which is what getMetricData needs to fetch its series; a repeated
            // key keeps the last value put.
            Table<Long, Long, EntityType> allMetricEntityTypes = HashBasedTable.create();
            Table<Long, Long, Long> allMetricEntityIds = HashBasedTable.create();

            for (Long appId : allMetricApplicationIds) {
                // This logic needs to work for all application types
                Map<MetricDefinition, List<String>> metricDefinitionsToPath = getMetricDefinitionToPathMap(appId);
                // The code indexes metricData by the same position as this array, so it relies on
                // the query returning one entry per definition in the same order.
                MetricDefinition[] metricDefinitions = metricDefinitionsToPath.keySet()
                        .toArray(new MetricDefinition[metricDefinitionsToPath.size()]);
                // Parsed again for every application; the result depends only on the query
                // parameter.
                TimeRangeSpecifier timeRange = getTimeRangeFromUrlParam(timeRangeString);
                MetricData[] metricData = getUIServiceLocator().getMetricQueryManager()
                        .getMetricDataForMetricDefinitions(metricDefinitions, timeRange, false, false);

                // Filter out invalid metrics after data query via `isValidMetricForMetricCorrelation()`
                List<Integer> validIndexes = IntStream.range(0, metricDefinitions.length).filter(metricIndex -> isValidMetricForMetricCorrelation(metricDefinitionsToPath.get(metricDefinitions[metricIndex]))).boxed().collect(Collectors.toList());

                // Map App Id & Metric Id to User Friendly Metric Name
                for (Integer validIndex : validIndexes) {
                    // Unboxes the index once for the array lookups below.
                    int index = validIndex;
                    String path = Joiner.on("|").join(metricDefinitionsToPath.get(metricDefinitions[index]));

                    // The selected metric is kept out of the candidate list and the tables; only
                    // its entity type and id are recorded for the response.
                    if (selectedMetricAppId == appId && metricData[index].getMetricId() == selectedMetricId) {
                        selectedMetric = fromDto(metricData[index], path, appId);
                        selectedMetricEntityType = metricDefinitions[index].getEntityDefinition().getEntityType();
                        selectedMetricEntityId = metricDefinitions[index].getEntityDefinition().getEntityId();
                    } else {
                        allMetrics.add(fromDto(metricData[index], path, appId));
                        allMetricEntityTypes.put(appId, metricData[index].getMetricId(), metricDefinitions[index].getEntityDefinition().getEntityType());
                        allMetricEntityIds.put(appId, metricData[index].getMetricId(), metricDefinitions[index].getEntityDefinition().getEntityId());
                    }
                }
            }

            // start correlation based on the selected metric
            String guid = getUIServiceLocator().getAnalyticsClientProvider().getMetricCorrelationClient()
                    .correlateMetricsAsync(selectedMetric, allMetrics);

            // Request for correlated metrics result
            UiServiceLocator uiServiceLocator = getUIServiceLocator();

            // Runs on the shared executor and uses the locator obtained on the request thread. The
            // first poll is immediate; the loop ends on the first non-null result or after 50
            // polls.
            Callable<MetricCorrelationClient.CorrelatedMetricResults> getMetricCorrelationResultByPolling = () -> {
                int currentNumPoll = 0;
                MetricCorrelationClient.CorrelatedMetricResults polledResults = null;
                while (polledResults == null && currentNumPoll < MAX_NUM_POLL) {
                    polledResults = uiServiceLocator.getAnalyticsClientProvider().getMetricCorrelationClient()
                            .getCorrelatedMetrics(guid);
                    // Sleeps after every call, including the one that returned a result, so even a
                    // ready result costs one 200 ms pause. An interrupt here leaves the Callable
                    // and reaches future.get as an ExecutionException.
                    Thread.sleep(POLL_INTERVAL_AS_MILLISECONDS);

                    currentNumPoll += 1;
                }

                // will get a null if fail to retrieve correlated metrics in the expected time limit
                return polledResults;
            };

            // Submitting still blocks this request, since the untimed get below waits until the
            // polling loop ends.
            Future<MetricCorrelationClient.CorrelatedMetricResults> future =
                    metricCorrelationExecutorSupplier.get().submit(getMetricCorrelationResultByPolling);

            MetricCorrelationClient.CorrelatedMetricResults correlatedMetricResults = future.get();

            // if metric correlation computation timed out
            if (correlatedMetricResults == null) {
                // The TimeoutException thrown next is caught by the outer catch and rethrown as
                // ServiceUnavailableException.
                logger.log(Level.WARNING, "Metric correlation computation timed out.");
                // The message reports 50 × 200 = 10000 milliseconds, counting only the sleeps.
                throw new TimeoutException(String.format("No metric correlation results received after %s milliseconds.",
                        MAX_NUM_POLL * POLL_INTERVAL_AS_MILLISECONDS));
            } else {
                logger.log(Level.INFO, "Metric correlation computation finished.");
            }

            // Returns the results together with the selected metric's application, entity type and
            // id, and the candidate entity tables.
            return new AnalyticsCorrelatedMetricResults(correlatedMetricResults,
                    selectedMetricAppId, selectedMetricEntityType, selectedMetricEntityId,
                    allMetricEntityTypes, allMetricEntityIds);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Could not correlate metrics.", e);
            throw new ServiceUnavailableException(e);
        }
    }

    /**
     * Fetches the series of one metric for one entity, such as an entity type and id taken from
     * the tables in a correlatedMetrics response.
     */
    @GET
    @Path("metric")
    public MetricData[] getMetricData(@QueryParam("metricId") long metricId, @QueryParam("entityType")
            EntityType entityType, @QueryParam("entityId") long entityId, @QueryParam("timeRangeString") String timeRangeString)
            throws ServerException {
        long[] metricIds = new long[1];
        metricIds[0] = metricId;
        TimeRangeSpecifier timeRange = getTimeRangeFromUrlParam(timeRangeString);
        EntityDefinition entity = new EntityDefinition(entityType, entityId);

        return getUIServiceLocator().getMetricQueryManager().getMetricData(metricIds, entity, timeRange, false);
    }

    /**
     * Non-blocking variant: starts the correlation and returns its job id at once. Unlike
     * correlatedMetrics, it skips entries named "METRIC DATA NOT FOUND", applies the slow-call
     * exclusion only to candidates (so the selected metric may be one of them), and builds no
     * entity tables.
     */
    @GET
    @Path("metrics")
    public String correlateMetrics(@QueryParam("appId") long selectedMetricAppId, @QueryParam("timeRangeString") String timeRangeString,
                                   @QueryParam("selectedMetricId") long selectedMetricId)
            throws ServerException {
        try {
            MetricCorrelationClient.Metric selectedMetric = null;
            List<MetricCorrelationClient.Metric> allMetrics = new ArrayList<>();

            for (long appId: allMetricApplicationIds) {
                Map<MetricDefinition, List<String>> metricDefinitionsToPath = getMetricDefinitionToPathMap(appId);
                MetricDefinition[] metricDefinitions = metricDefinitionsToPath.keySet().toArray(new MetricDefinition[metricDefinitionsToPath.size()]);
                TimeRangeSpecifier timeRange = getTimeRangeFromUrlParam(timeRangeString);
                MetricData[] metricData = getUIServiceLocator().getMetricQueryManager()
                        .getMetricDataForMetricDefinitions(metricDefinitions, timeRange, false, false);
                // Map App Id & Metric Id to User Friendly Metric Name
                for (int i = 0; i < metricDefinitions.length; i++) {
                    // Entries carrying this name are dropped, whether or not they match the
                    // selected metric.
                    if (!"METRIC DATA NOT FOUND".equals(metricData[i].getMetricName())) {

                        String path = Joiner.on("|").join(metricDefinitionsToPath.get(metricDefinitions[i]));
                        if (selectedMetricAppId == appId && metricData[i].getMetricId() == selectedMetricId) {
                            selectedMetric = fromDto(metricData[i], path, appId);
                        } else {
                            // Slow call counts and normal average response time are not used for correlation
                            if (path.contains("|Number of Slow Calls") || path.contains("|Number of Very Slow Calls") || path.contains("|Normal Average Response Time (ms)")) {
                                // Skips only this candidate; the rest of the application's metrics
                                // are still processed.
                                continue;
                            }
                            allMetrics.add(fromDto(metricData[i], path, appId));
                        }
                    }
                }
            }

            // start correlation based on the selected metric
            String guid = getUIServiceLocator().getAnalyticsClientProvider().getMetricCorrelationClient()
                    .correlateMetricsAsync(selectedMetric, allMetrics);

            return guid;

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Could not correlate metrics.", e);
            throw new ServiceUnavailableException(e);
        }
    }

    /**
     * Checks the job once without waiting; while the result is not ready it returns null, and a
     * ready result is wrapped with 0 as the application id.
     */
    @GET
    @Path("metrics/{guid}")
    public AnalyticsCorrelatedMetricResults getCorrelatedMetrics(@PathParam("guid") String guid)
            throws Exception {
        MetricCorrelationClient.CorrelatedMetricResults results = getUIServiceLocator()
                .getAnalyticsClientProvider().getMetricCorrelationClient().getCorrelatedMetrics(guid);
        if (results == null) {
            return null;
        }
        return new AnalyticsCorrelatedMetricResults(results, 0L);
    }

    /**
     * The first property whose name matches case-insensitively decides; parseBoolean yields true
     * only for "true" in any case, so any other value, or no such property, means disabled.
     */
    @GET
    @Path("enabled")
    public boolean isMetricCorrelationEnabled() throws ServerException {
        NameValuePair[] nvps = getUIServiceLocator().getAccountConfigurationManager().getConfigurationProperties();
        for (NameValuePair nvp : nvps) {
            if (METRICS_CORRELATION_ENABLED_PROP.equalsIgnoreCase(nvp.getName())) {
                return Boolean.parseBoolean(nvp.getValue());
            }
        }
        return false;
    }

    /**
     * Carries the application id separately, since it is passed in rather than read from the
     * metric data.
     */
    private MetricCorrelationClient.Metric fromDto(MetricData metricData, String path, long appId) {
        return new MetricCorrelationClient.Metric(metricData.getFrequency().toString(), metricData.getMetricId(),
                appId, metricData.getMetricName(), path, fromDto(metricData.getDataTimeslices()));
    }

    /**
     * A null array gives an empty list; null timeslices and timeslices without a value are
     * skipped, so the result can be shorter than the input. Start time is set only when present,
     * and 0 is passed in a fixed position of every value.
     */
    private List<MetricCorrelationClient.MetricValue> fromDto(MetricDataTimeslice[] timeslices) {
        if (timeslices == null) {
            return new ArrayList<>();
        }
        List<MetricCorrelationClient.MetricValue> metricValues = new ArrayList<>(timeslices.length);

        for(MetricDataTimeslice timeslice : timeslices) {
            if (timeslice == null) {
                continue;
            }

            MetricValue timesliceMetric = timeslice.getMetricValue();
            if (timesliceMetric != null) {
                MetricCorrelationClient.MetricValue metricValue = new MetricCorrelationClient.MetricValue(timesliceMetric.getCount(),
                        timesliceMetric.getCurrent(), timesliceMetric.getMax(), timesliceMetric.getMin(), timesliceMetric.getOccurances(),
                        timesliceMetric.getStandardDeviation(), 0L, timesliceMetric.getSum(), timesliceMetric.isUseRange(), timesliceMetric.getValue());
                if (timeslice.getStartTime() != null) {
                    metricValue.setStartTimeInMillis(timeslice.getStartTime().getTime());
                }
                metricValues.add(metricValue);
            }
        }

        return metricValues;
    }

    /**
     * Creates a new pool of 100 threads on every call, so one request creates one such pool per
     * application. Results are merged with putAll, where a definition found by a later task
     * overwrites the earlier path.
     */
    private Map<MetricDefinition, List<String>> getMetricDefinitionToPathMap(long appId) throws ServiceUnavailableException {
        Map<MetricDefinition, List<String>> metricDefinitionsToPath = new HashMap<>();

        int numFutures = METRIC_PATH_PREFIXES.length * METRIC_TREE_LEVEL;
        List<Future<Map<MetricDefinition,List<String>>>> allFutures = new ArrayList<>(numFutures);
        // The pool has one thread per task, so all 100 lookups can run at once.
        ExecutorService executorService = Executors.newFixedThreadPool(numFutures);

        try {
            for (String pathPrefix : METRIC_PATH_PREFIXES){
                // The builder grows across the inner loop, so each task gets one more "|*" than
                // the previous one for the same prefix.
                StringBuilder pathMatcher = new StringBuilder(pathPrefix);
                for (int i = 0; i < METRIC_TREE_LEVEL; i++) {
                    pathMatcher.append("|*");

                    // toString snapshots the pattern now, since the builder is appended to again
                    // on the next iteration.
                    Future<Map<MetricDefinition,List<String>>> future = executorService.submit(new FindMetricDefinitionsTask(appId, pathMatcher.toString()));
                    allFutures.add(future);
                }
            }

            try {
                for (Future<Map<MetricDefinition,List<String>>> result: allFutures) {
                    // Waits for the futures in submission order, so the first slow lookup holds up
                    // the merge of the others.
                    Map<MetricDefinition,List<String>> data = result.get();
                    metricDefinitionsToPath.putAll(data);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting; the method then returns whatever
                // was merged so far.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e){
                // The first failed lookup fails the whole application, and the remaining futures
                // are not awaited.
                throw new ServiceUnavailableException(e);
            }
        } finally {
            // shutdown lets running lookups finish but stops the pool from accepting more, so its
            // threads end once the tasks are done.
            executorService.shutdown();
        }

        return metricDefinitionsToPath;
    }

    /**
     * Inner class so it can use the outer instance's metricBrowser; one task per application and
     * path pattern.
     */
    public class FindMetricDefinitionsTask implements Callable<Map<MetricDefinition,List<String>>> {
        private final long appId;
        private final String metricPath;

        public FindMetricDefinitionsTask (long appId, String metricPath) {
            this.appId = appId;
            this.metricPath = metricPath;
        }

        @Override
        public Map<MetricDefinition,List<String>> call() throws Exception {
            return metricBrowser.getMetricDefinitionsOfPath(appId, metricPath, null);
        }
    }

    /**
     * Joins the path terms with "|" and rejects the metric if any excluded term appears in it,
     * e.g. a path ending in "|Number of Slow Calls".
     */
    private boolean isValidMetricForMetricCorrelation(List<String> termsInPath) {
        String path = Joiner.on("|").join(termsInPath);
        return !TERMS_APPEARED_IN_INVALID_METRIC.stream().anyMatch(path::contains);
    }
}
