package com.fenvetra.ee.controller.api.services.manage;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.AMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.ContainerMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import javax.ejb.Local;

/**
 * Deprecated, so every caller gets a deprecation warning at compile time. Paths are passed as
 * varargs of path elements. getMetricTreeItemOfPathTillDepth may return null, and a path that is
 * only partly matched yields only the matched part. getMetricTreeChildrenOfPathTillDepth declares
 * no checked exception, unlike its siblings, so its failures can only surface unchecked.
 */
@Local
@Deprecated
public interface IMetricBrowser {
    /**
     * Returns the metric tree root item for the specified application id, restricting the metric tree
     * to the depth specified with the path of metric tree. If the path does not match part of path,
     * no path elements are returned. If the path is only partially matched only
     * part of the path is shown
     *
     * @param applicationId
     * @param depth depth of the tree to traverse
     * @param path to start the tree at
     * @return ContainerMetricTreeItem or null
     * @throws ServerException which wraps errors encountered executing operation on the server
     */
    public ContainerMetricTreeItem getMetricTreeItemOfPathTillDepth(long applicationId,
        int depth, String... path) throws ServerException;

    /**
     * A call to get the "next level" of a metric tree, given a path
     */
    public AMetricTreeItem[] getMetricTreeChildrenOfPath(long applicationId, String... path)
        throws ServerException;

    /**
     * A call to get the "next level" of a metric tree, given a path or node id. Expands the tree upto the next <code>depth</code>
     * levels. Takes an application id, in order to run the query on a single node.
     *
     * <p>This is useful when expanding chunks of a tree which are paged
     * <p>This metric tree method is faster in the case of nodes vs application traversal
     *
     * @param applicationId the metric path IS SYSTEM_PATH_METRIC.toString(). Should be equal to the top node's
     * application id. Can be set to the corresponding application if you don't know the system path.
     * @return an array of <code>AMetricTreeItem</code>
     */
    public AMetricTreeItem[] getMetricTreeChildrenOfPathTillDepth(long applicationId, int depth,
        String... pathOrId);

    /**
     * Get the expanded metric tree of the node or app node passed in.
     *
     * @param id Id of the node for node metrics or applicationId for apps.
     * @param agentType type of the agent for the id passed in. For apps, we use AGENT_TYPE_JAVA.
     * @return array of AMetricTreeItems
     */
    public AMetricTreeItem[] getExpandedMetricTreeForNode(long id, AgentType agentType) throws ServerException;

    /**
     * Returns an array of first level ancestors for all the given metrics until AGENT_PATH_METRIC exclusive.
     * If any metric isn't found, no tree will be returned for it.
     *
     * @param metrics <code>MetricDefinition</code> represing the metrics we want to retrieve
     * @return tree of metrics
     * @throws ServerException if any unexpected server error occurs
     */
    public AMetricTreeItem[] getMetricTreeRootsSpecifiedMetricsExpanded(MetricDefinition[] metrics) throws ServerException;

    /**
     * Gets metric tree for every metric in the list
     * @return tree of metrics or an empty array if the given metrics don't exist
     */
    public AMetricTreeItem[] getMetricTreeRootsSpecifiedMetricsExpandedWithAppId(
        MetricDefinition[] metricDefinitions, long applicationId) throws ServerException;
}
