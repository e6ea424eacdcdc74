/*
 * Implements MetricUiService by turning UI-style arguments into calls on services reached through
 * the UI service locator. Pipe-separated, URL-encoded tree paths are split and decoded by
 * getPathArrayFromString before going to the metric browser. Deviating-metric queries are mapped
 * to a metric path prefix and checked before reaching the metric query manager. Metric id lists
 * are converted to long arrays for data and baseline reads scoped to an application.
 */
package com.appdynamics.ui.controllerWeb.services.common.metrics;

import com.appdynamics.ui.api.platform.metrics.DeviatingMetricsQuery;
import com.appdynamics.ui.api.platform.metrics.MetricUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.controllerWeb.util.BusinessTransactionUtil;
import com.google.common.primitives.Longs;
import com.fenvetra.ee.controller.api.dto.AMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.ContainerMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.LivenessStatus;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDeviationData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.logging.Logger;

public class MetricUiServiceImpl extends AUiService implements MetricUiService {

    private static Logger logger = Logger.getLogger(MetricUiServiceImpl.class.getName());

    @Override
    public AMetricTreeItem[] getMetricTree(final Long id, final String path) throws ServerException {
        final AMetricTreeItem[] treeItems = getUIServiceLocator()
                .getMetricBrowser()
                .getMetricTreeChildrenOfPath(id, null, LivenessStatus.ALL, getPathArrayFromString(path));
        // Business transaction names are cleaned up with no application component, unlike
        // getExpandedMetricTreeForNode, which resolves one from the node.
        return BusinessTransactionUtil.cleanupBTNames(treeItems, null);
    }

    @Override
    public AMetricTreeItem[] getJMXMetricTree(final Long id, final String path) throws ServerException {
        // For example, root gives zero segments and a plain child listing, while A|B|C gives three
        // segments and the depth-3 call.
        final String[] pathArray = getPathArrayFromString(path);
        // Paths deeper than two levels are expanded up to depth 3
        if(pathArray.length < 3) {
            return getUIServiceLocator()
                    .getMetricBrowser()
                    .getMetricTreeChildrenOfPath(id, null, LivenessStatus.ALL, pathArray);
        } else {
            return getUIServiceLocator()
                    .getMetricBrowser()
                    .getMetricTreeChildrenOfPathTillDepth(id, 3, null, LivenessStatus.ALL, pathArray);
        }
    }

    @Override
    public AMetricTreeItem[] getDBMetrics(String dbServerType, String path) throws ServerException {
        // The whole path is decoded once and not split, so any | stays in the string passed to
        // getDBMetrics, and URL decoding turns + into a space. If decoding fails, a warning is
        // logged and an empty tree array is returned.
        String decodedPath = path;
        try {
            decodedPath = java.net.URLDecoder.decode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.warning("Couldn't decode the path for DB Metric path: "+path);
            return ContainerMetricTreeItem.EMPTY_TREEITEM_ARRAY;
        }

        return getUIServiceLocator().getDBServerMetricQueryManager().getDBMetrics(dbServerType, decodedPath);
    }

    /**
     * The literal root stands for the top level and yields an empty array. Otherwise the path is
     * split on | before each segment is decoded, so an encoded %7C stays inside its segment; for
     * example, a|b%20c gives [a, b c]. String.split drops trailing empty segments, so a| gives
     * just [a].
     */
    private String[] getPathArrayFromString(String path) {
        String[] pathArray;
        if (path.equals("root")) {
            // it means the first call to the metric tree api, we want to fill-in the root level.
            pathArray = new String[0];
        } else {
            // Split on the literal '|' separator.
            pathArray = path.split("[|]");
        }
        // Decode each part of the path
        for(int i=0 ; i < pathArray.length; i++) {
            try {
                pathArray[i] = java.net.URLDecoder.decode(pathArray[i], "UTF-8");
            }catch (UnsupportedEncodingException e) {
                // Should Never come here
            }
        }
        return pathArray;
    }

    @Override
    public MetricDeviationData[] getTopDeviatingMetrics(DeviatingMetricsQuery query) throws ServerException {
        String metricPrefix = null;
        // Each supported type maps to the top-level metric path prefix sent to the query manager,
        // for example HARDWARE becomes Hardware Resources; any other type is rejected with an
        // InternalServerException.
        switch (query.metricType) {
            case JMX:
                metricPrefix = "JMX";
                break;
            case CLR:
                metricPrefix = "CLR";
                break;
            case HARDWARE:
                metricPrefix = "Hardware Resources";
                break;
            case JVM:
                metricPrefix = "JVM";
                break;
            case CUSTOM:
                metricPrefix = "Custom Metrics";
                break;
            default:
                throw new InternalServerException("Unsupported deviating metric type.");
        }

        // A limit of 10 is still accepted; only larger values are rejected, and this happens
        // before any query runs.
        if (query.limit > 10) {
            throw new InternalServerException("Query limit cannot exceed 10.");
        }
        final MetricDeviationData[] rtn = getUIServiceLocator().getMetricQueryManager().getTopDeviatingMetrics(
            query.applicationId, query.nodeId, metricPrefix, query.baselineId, query.timeRangeSpecifier, query.direction, query.limit);
        return rtn;
    }

    @Override
    public MetricData[] getNodeProblemMetricData(final List<Long> metricIdList, final long applicationId,
                                                 final String timeRange) throws ServerException {
        // The boxed ids are copied into a primitive array in list order, and the scope is the
        // application's entity definition, so data is read at application level.
        long[] metricIds =  new long[metricIdList.size()];
        for (int i = 0; i < metricIdList.size(); i++){
            metricIds[i] = metricIdList.get(i);
        }
        final TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRange);
        final EntityDefinition scope = getApplicationUiEntity(applicationId).getEntityDefinition();

        return getUIServiceLocator().getMetricQueryManager().getMetricData(metricIds, scope,
                timeRangeSpecifier, /*compressed*/ false);

    }

    @Override
    public MetricData[] getNodeProblemBaselineData(final List<Long> metricIdList, final long applicationId,
                                        final long baselineId, final String timeRange) throws ServerException {
        // Longs.toArray performs the same boxed-to-primitive conversion as the loop in
        // getNodeProblemMetricData; the baseline reader receives the scope's entity type and id
        // separately.
        final TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(timeRange);
        final EntityDefinition scope = getApplicationUiEntity(applicationId).getEntityDefinition();

        return getUIServiceLocator().getMetricBaselineDataReaderService().getMetricBaselineData(
                Longs.toArray(metricIdList), baselineId, scope.getEntityType(), scope.getEntityId(), timeRangeSpecifier
        );

    }

    @Override
    public long getMetricIdByName(long applicationId, String metricName) throws ServerException {
        return getUIServiceLocator().getMetricQueryManager().getMetricIdByName(applicationId, true, metricName);
    }
}
