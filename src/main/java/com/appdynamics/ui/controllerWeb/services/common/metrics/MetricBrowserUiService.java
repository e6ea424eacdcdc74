/*
 * Serves the metric browser's REST endpoints under the metricBrowser path: metric trees, metric
 * data series, baseline series, CSV-ready tables, and a metric's pipe-joined tree path. Each call
 * goes through the UI service locator to the metric browser, metric query manager or baseline
 * reader. The answer is then reshaped for the client, for example by wrapping tree items in
 * MetricTreeItemUI or by rolling series up to a maximum size. getMetricCsvData builds on
 * getMetricData, and getMetricTreePathForMetric on the private depth-first
 * searchMetricInMetricTree. The four data methods return empty results rather than failing when
 * the request, its queries or its time range is null.
 */
package com.appdynamics.ui.controllerWeb.services.common.metrics;

import com.appdynamics.metric.query.MetricDataConversionUtil;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.metric.MetricDataQueryScope;
import com.appdynamics.ui.common.api.metric.MetricDataRequest;
import com.appdynamics.ui.common.impl.asyncTask.AsyncUiTaskBuilder;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.common.impl.util.MetricDataTimesliceUtil;
import com.appdynamics.ui.controllerWeb.dto.metricTree.MetricPathParam;
import com.appdynamics.ui.controllerWeb.dto.metricTree.MetricTreeItemUI;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.appdynamics.ui.controllerWeb.util.BusinessTransactionUtil;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.ContainerMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.LeafMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.LivenessStatus;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataHelper;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.container.AsyncResponse;
import javax.ws.rs.container.Suspended;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang.ArrayUtils;

/**
 * Every endpoint below is mounted under the metricBrowser path; the rollup helper used by the data
 * methods is inherited through AUiService.
 */
@Path("metricBrowser")
@UiCodeGen
@TSCodeGen(exclude = true)
public class MetricBrowserUiService extends AUiService{

    private static Logger logger = Logger.getLogger(MetricBrowserUiService.class.getName());

    @GET
    @Path("getExpandedMetricTreeForNode/{nodeId}/{agentType}")
    @Produces(MediaType.APPLICATION_JSON)
    public AMetricTreeItem[] getExpandedMetricTreeForNode(@PathParam("nodeId") long nodeId ,
                                                          @PathParam("agentType") AgentType agentType) throws ServerException {
        // The node is resolved to its owning application component so that cleanupBTNames can tidy
        // business transaction names against that component; the tree itself is requested with no
        // time range and LivenessStatus.ALL.
        try {
            ApplicationComponentNode applicationComponentNode = getUIServiceLocator().getApplicationComponentManager().getApplicationComponentNodeById(nodeId);
            long applicationComponentId = applicationComponentNode.getComponentId();
            ApplicationComponent applicationComponent = getUIServiceLocator().getApplicationComponentManager().getApplicationComponentById(applicationComponentId);

            return BusinessTransactionUtil.cleanupBTNames(getUIServiceLocator().getMetricBrowser().getExpandedMetricTreeForNode(nodeId, agentType, null, LivenessStatus.ALL), applicationComponent);
        } catch (IllegalOperationException ex) {
            logger.log(Level.WARNING, "Agent may not be ready, nodeId: " + nodeId + ", agentType: " + agentType, ex);
            return ContainerMetricTreeItem.EMPTY_TREEITEM_ARRAY;
        }
    }

    @POST
    @Path("getMetricData")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public MetricData[] getMetricData(MetricDataRequest request) throws ServerException {
        // A missing request, query list or time range yields MetricData.EMPTY rather than an
        // exception; getMetricCsvData relies on this as well.
        if ( (request == null) || (request.getMetricDataQueries() == null) || (request.getTimeRangeSpecifier() == null) ) {
            return MetricData.EMPTY;
        }

        // When the metric query service is enabled with granularity, the whole request is
        // delegated, and the per-query loop below, including the maxSize rollup, is skipped.
        if(getUIServiceLocator().getConfigurationManager().isMetricQueryServiceEnabledWithGranularity()) {
            return AdInjector.getMetricQueryUiService().getMetricDataListByMaxDataPoints(request);
        }

        TimeRangeSpecifier timeRangeSpecifier = request.getTimeRangeSpecifier();
        List<MetricData> results = new ArrayList<>();
        // Each query is fetched separately as a single metric id scoped to its entity,
        // uncompressed, and only the first returned series is used.
        for (MetricDataQueryScope query: request.getMetricDataQueries()) {
            final EntityDefinition scope = new EntityDefinition(query.getEntityType(), query.getEntityId());
            MetricData[] data = getUIServiceLocator().getMetricQueryManager().getMetricData(new long[]{query.getMetricId()}, scope, timeRangeSpecifier, /*compressed*/ false);
            // A missing series is replaced by an empty MetricData so the result keeps one entry
            // per query at the same index; for example, queries [A, B] with no data for B give
            // [dataA, empty].
            if ( (data != null) && ArrayUtils.isNotEmpty(data) ) {
                // A maxSize of zero or less leaves the series untouched; a positive value rolls it
                // up without rounding before it is added.
                if (request.getMaxSize() > 0) {
                    rollup(data[0], request.getMaxSize(), /*roundingRequired*/ false);
                }
                results.add(data[0]);
            } else {
                results.add(new MetricData());
            }
        }
        return results.toArray(new MetricData[results.size()]);
    }

    @POST
    @Path("getFakeMetricData")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public MetricData[] getFakeMetricData(MetricDataRequest request) throws ServerException {
        // Same shape as getMetricData, but each series comes from
        // MetricDataHelper.getFakeMetricData for the metric id and time range; the query's entity
        // scope is not used, and a null series becomes an empty placeholder so indexes still line
        // up with the queries.
        if ( (request == null) || (request.getMetricDataQueries() == null) || (request.getTimeRangeSpecifier() == null) )
            return MetricData.EMPTY;

        TimeRangeSpecifier timeRangeSpecifier = request.getTimeRangeSpecifier();
        List<MetricData> results = new ArrayList<>();
        for (MetricDataQueryScope query: request.getMetricDataQueries()) {
            MetricData data = MetricDataHelper.getFakeMetricData(query.getMetricId(), timeRangeSpecifier);
            if (data != null) {
                if (request.getMaxSize() > 0) {
                    rollup(data, request.getMaxSize(), /*roundingRequired*/ false);
                }
                results.add(data);
            } else {
                results.add(new MetricData());
            }
        }
        return results.toArray(new MetricData[results.size()]);
    }

    @POST
    @Path("getMetricBaselineData")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public MetricData[] getMetricBaselineData(MetricDataRequest request, @QueryParam("granularityMinutes") int granularityMinutes) throws ServerException {
        if ( (request == null) || (request.getMetricDataQueries() == null) || (request.getTimeRangeSpecifier() == null) )
            return MetricData.EMPTY;

        TimeRangeSpecifier timeRangeSpecifier = request.getTimeRangeSpecifier();
        List<MetricData> results = new ArrayList<>();

        for (MetricDataQueryScope query: request.getMetricDataQueries()) {

                // The configuration flag is read again for every query. On this branch the
                // baseline reader takes a list of metric ids, the current account and the
                // granularity as a Duration, so granularityMinutes 5 becomes five minutes; maxSize
                // is not applied here.
                if (getUIServiceLocator().getConfigurationManager().isMetricQueryServiceEnabledWithGranularity()) {
                    final IEntityDefinition scope = new EntityDefinition(query.getEntityType(), query.getEntityId());
                    final MetricData data = MetricDataConversionUtil.toMetricDataArray(getUIServiceLocator().getMetricBaselineDataReaderService().getMetricBaselineData(
                            Collections.singletonList(new Long(query.getMetricId())),
                            request.getMetricBaseline(),
                            scope,
                            timeRangeSpecifier,
                            getUIServiceLocator().getRequestContextService().getCurrentAccountProto(),
                            Duration.of(granularityMinutes, ChronoUnit.MINUTES)))[0];
                    // Null series are dropped rather than replaced, so unlike getMetricData the
                    // result can be shorter than the query list and indexes may shift.
                    if (data != null) {
                        results.add(data);
                    }
                } else {
                    // The other branch asks for one metric by entity type and id, and rolls the
                    // first series up with rounding enabled when maxSize is positive.
                    MetricData data = getUIServiceLocator().getMetricBaselineDataReaderService().getMetricBaselineData(new long[]{query.getMetricId()}, request.getMetricBaseline(), query.getEntityType(), query.getEntityId(), timeRangeSpecifier)[0];
                    if (data != null) {
                        if (request.getMaxSize() > 0) {
                            rollup(data, request.getMaxSize(), /*roundingRequired*/ true);
                        }
                        results.add(data);
                    }
                }
        }
        return results.toArray(new MetricData[results.size()]);
    }

    @POST
    @Path("getMetricCsvData")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public String[][][] getMetricCsvData(MetricDataRequest request, @QueryParam("timezone") long timezone) throws ServerException {
        if ( (request == null) || (request.getMetricDataQueries() == null) || (request.getTimeRangeSpecifier() == null) ) {
            return new String[0][0][0];
        }

        // Dates follow the current user's DATE_FORMAT and TIME_FORMAT preferences, defaulting to
        // MM/DD/YY and L:NN A. Only J:NN selects a 24-hour clock; any other time value gives
        // 12-hour time with AM/PM, and any unknown date value falls back to month-first. For
        // example, DD/MM/YY with J:NN produces the pattern dd/MM/yyyy HH:mm:ss.
        Map<String, String> preferences = getUIServiceLocator().getUserUiService().getCurrentUserPreferences();
        String dateFormatPreference = preferences.getOrDefault("DATE_FORMAT", "MM/DD/YY");
        String timeFormatPreference = preferences.getOrDefault("TIME_FORMAT", "L:NN A");
        String timeFormat = timeFormatPreference.equals("J:NN") ? "HH:mm:ss" : "hh:mm:ss a";
        SimpleDateFormat dateFormat;
        if (dateFormatPreference.equals("YY/MM/DD")) {
            dateFormat = new SimpleDateFormat("yyyy/MM/dd " + timeFormat);
        } else if (dateFormatPreference.equals("DD/MM/YY")) {
            dateFormat = new SimpleDateFormat("dd/MM/yyyy " + timeFormat);
        } else {
            dateFormat = new SimpleDateFormat("MM/dd/yyyy " + timeFormat);
        }

        // The data goes through getMetricData, so the same null checks, query-service delegation
        // and maxSize rollup apply before formatting.
        MetricData[] data = getMetricData(request);
        String[][][] result = new String[data.length][][];

        for (int i = 0; i < data.length; i++) {
            MetricData currentMetric = data[i];
            result[i] = new String[currentMetric.getDataTimeslices().length][];
            // Slice times are shifted by the timezone value before any start time is formatted, so
            // column 0 shows the adjusted times; the long parameter is narrowed to int for this
            // call.
            MetricDataTimesliceUtil.adjustMetricsByTimezone(currentMetric.getDataTimeslices(), (int) timezone);
            for (int j = 0; j < currentMetric.getDataTimeslices().length; j++) {
                MetricDataTimeslice slice = currentMetric.getDataTimeslices()[j];

                // Each row has six columns: the formatted start time, then value, min, max, sum
                // and count as decimal strings.
                result[i][j] = new String[6];

                result[i][j][0] = dateFormat.format(slice.getStartTime());
                if (slice.getMetricValue() != null) {
                    result[i][j][1] = Long.toString(slice.getMetricValue().getValue());
                    result[i][j][2] = Long.toString(slice.getMetricValue().getMin());
                    result[i][j][3] = Long.toString(slice.getMetricValue().getMax());
                    result[i][j][4] = Long.toString(slice.getMetricValue().getSum());
                    result[i][j][5] = Long.toString(slice.getMetricValue().getCount());
                } else {
                    // A slice without a metric value keeps its date but shows -- in all five
                    // numeric columns.
                    for (int k = 1; k < 6; k++) {
                        result[i][j][k] = "--";
                    }
                }
            }

        }

        return result;
    }

    @POST
    @Path("metric-tree/root")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public MetricTreeItemUI[] getMetricTreeRoots (MetricPathParam metricPathParam) {
        // Only one level below the given path is requested, using the application, time range,
        // liveness and path data from the parameter; a null answer becomes an empty array.
        final AMetricTreeItem[] originalTreeItems = getUIServiceLocator().getMetricBrowser()
                .getMetricTreeChildrenOfPathTillDepth(metricPathParam.getApplicationId(), 1, metricPathParam.getTimeRangeSpecifier(),
                        metricPathParam.getLivenessStatus(), metricPathParam.getPathData());
        if (originalTreeItems == null) {
            return new MetricTreeItemUI[0];
        }
        boolean isSimApp = false;
        // The sim-application flag is computed once and passed to every MetricTreeItemUI wrapper.
        if (UiServiceLocator.instance().getSimApplicationManager().isSimApplication(metricPathParam.getApplicationId())) {
            isSimApp = true;
        }
        final MetricTreeItemUI[] result = new MetricTreeItemUI[originalTreeItems.length];
        for (int i = 0; i < originalTreeItems.length; i++) {
            result[i] = new MetricTreeItemUI(originalTreeItems[i], isSimApp);
        }
        return result;
    }

    @POST
    @Path("async/metric-tree/root")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public MetricTreeItemUI[] getMetricTreeRootsAsync (MetricPathParam metricPathParam, @Suspended final AsyncResponse ar) {
        MetricTreeItemUI[] emptyTreeItemUI = new MetricTreeItemUI[0];
        // Without path data nothing is scheduled and the empty array is returned directly;
        // otherwise getMetricTreeRoots runs as an async UI task.
        if (metricPathParam.getPathData() == null) { return emptyTreeItemUI;}

        // The actual result is delivered through the suspended response
        AsyncUiTaskBuilder.create(ar, () -> getMetricTreeRoots(metricPathParam)).execute();

        return emptyTreeItemUI;
    }

    @POST
    @Path("getTreeRootsForMetricsExpanded")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public MetricTreeItemUI[] getMetricTreeRootsSpecifiedMetricsExpanded(MetricPathParam metricPathParam) throws ServerException {
        // Only the request and its query list are checked here; the time range and liveness are
        // passed on from the parameter as they are.
        MetricDataRequest request = metricPathParam.getRequest();
        if ( (request == null) || (request.getMetricDataQueries() == null) ) {
            return new MetricTreeItemUI[0];
        }
        MetricDefinition[] metrics = new MetricDefinition[request.getMetricDataQueries().length];
        MetricDataQueryScope[] queries = request.getMetricDataQueries();
        // Each query becomes a MetricDefinition of its metric id and entity scope, keeping the
        // query order.
        for (int i = 0; i < queries.length; i++) {
            EntityDefinition scope = new EntityDefinition(queries[i].getEntityType(), queries[i].getEntityId());
            metrics[i] = new MetricDefinition(queries[i].getMetricId(), scope);
        }
        boolean isSimApp = false;
        // An application id of -1 skips the sim-application lookup, leaving isSimApp false.
        if ((metricPathParam.getApplicationId() != -1) && UiServiceLocator.instance().getSimApplicationManager().isSimApplication(metricPathParam.getApplicationId())) {
            isSimApp = true;
        }

        final AMetricTreeItem[] treeItems = getUIServiceLocator().getMetricBrowser().getMetricTreeRootsSpecifiedMetricsExpandedWithAppId(
                metrics, metricPathParam.getApplicationId(), metricPathParam.getTimeRangeSpecifier(), metricPathParam.getLivenessStatus());

        final MetricTreeItemUI[] result = new MetricTreeItemUI[treeItems.length];
        for (int i = 0; i < treeItems.length; i++) {
            result[i] = new MetricTreeItemUI(treeItems[i], isSimApp);
        }
        return result;
    }

    @GET
    @Path("getMetricTreePath")
    @Produces(MediaType.APPLICATION_JSON)
    public String getMetricTreePathForMetric(@QueryParam("metricId") final long metricId,
                                             @QueryParam("metricEntityType") final EntityType metricEntityType,
                                             @QueryParam("metricEntityId") final long metricEntityId) throws ServerException {
        // An empty string is returned when the metric is not found in the expanded tree. Otherwise
        // the names along the path are joined with |, so containers A and B above the matching
        // leaf C give A|B|C.
        String metricPath = "";
        final MetricDefinition[] metrics = new MetricDefinition[]{ new MetricDefinition(metricId, new EntityDefinition(metricEntityType, metricEntityId)) };
        final AMetricTreeItem[] roots = getUIServiceLocator().getMetricBrowser().getMetricTreeRootsSpecifiedMetricsExpanded(
                metrics, null, LivenessStatus.ALL);
        if (roots != null) {
            List<String> pathData = new ArrayList<>();
            searchMetricInMetricTree(metricId, roots, pathData, metricEntityType);
            if (!pathData.isEmpty()) {
                metricPath = String.join("|", pathData);
            }
        }
        return metricPath;
    }

    /**
     * Depth-first search that builds pathData as a stack of names. A leaf matches only when both
     * its metric id and its type equal the requested ones, and containers with no children are not
     * entered.
     */
    private void searchMetricInMetricTree(long metricId, AMetricTreeItem[] treeItems, List<String> pathData, EntityType metricEntityType) {
        for (AMetricTreeItem item : treeItems) {
            if (item != null) {
                if (item instanceof LeafMetricTreeItem && ((LeafMetricTreeItem) item).getMetricId() == metricId && ((LeafMetricTreeItem) item).getType() == metricEntityType) {
                    pathData.add(item.getName());
                    return;
                } else if (item instanceof ContainerMetricTreeItem && ((ContainerMetricTreeItem) item).getChildren().length > 0) {
                    // The container name is pushed before descending. If the recursion adds
                    // nothing, the list holds exactly one extra entry and that name is popped, so
                    // dead-end branches leave no trace in the path.
                    int sizeBefore = pathData.size();
                    pathData.add(item.getName());
                    searchMetricInMetricTree(metricId, ((ContainerMetricTreeItem) item).getChildren(), pathData, metricEntityType);
                    if (pathData.size() == sizeBefore + 1) {
                        pathData.remove(sizeBefore);
                    }
                }
            }
        }
    }
}
