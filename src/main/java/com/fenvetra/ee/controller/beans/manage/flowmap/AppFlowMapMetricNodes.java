/*
 * Holds three metric nodes for one application: its summary node and the nodes for resolved and
 * for unresolved backends. The account flow map service reads only the summary node, which it
 * passes to the application performance summary.
 */
package com.fenvetra.ee.controller.beans.manage.flowmap;

import com.appdynamics.metricbrowser.api.MetricNode;

public class AppFlowMapMetricNodes
{
    private MetricNode appMetricNode;

    private MetricNode resolvedBackendsMetricNode;
    private MetricNode unResolvedBackendsMetricNode;

    /**
     * Any of the three nodes may be given as null, since the constructor stores them without
     * checks.
     */
    public AppFlowMapMetricNodes(MetricNode appMetricNode,
                                 MetricNode resolvedBackendsMetricNode,
                                 MetricNode unResolvedBackendsMetricNode) {
        this.appMetricNode = appMetricNode;
        this.resolvedBackendsMetricNode = resolvedBackendsMetricNode;
        this.unResolvedBackendsMetricNode = unResolvedBackendsMetricNode;
    }

    public MetricNode getAppMetricNode() {
        return appMetricNode;
    }

    public MetricNode getResolvedBackendsMetricNode() {
        return resolvedBackendsMetricNode;
    }

    public MetricNode getUnResolvedBackendsMetricNode() {
        return unResolvedBackendsMetricNode;
    }

    public void setAppMetricNode(MetricNode appMetricNode) {
        this.appMetricNode = appMetricNode;
    }

    public void setResolvedBackendsMetricNode(MetricNode resolvedBackendsMetricNode) {
        this.resolvedBackendsMetricNode = resolvedBackendsMetricNode;
    }

    public void setUnResolvedBackendsMetricNode(MetricNode unResolvedBackendsMetricNode) {
        this.unResolvedBackendsMetricNode = unResolvedBackendsMetricNode;
    }

}
