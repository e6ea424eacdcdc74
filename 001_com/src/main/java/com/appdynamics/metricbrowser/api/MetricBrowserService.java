package com.appdynamics.metricbrowser.api;

public class MetricBrowserService {
    public static final String BACKENDS_COMPONENT_CATEGORY = "BACKENDS_COMPONENT_CATEGORY";
    private List<IEventHandler> metricTreeEventHandlers;

    public boolean isMetricRenameAllowed(Metric metric) {
        TODO
    }

    public void removeMetrics(long appId, Set<Long> updatedMetricIds) {
        TODO
    }

    public MetricBrowserHierarchy getMetricBrowserHierarchyForMetric(Metric metric) {
        TODO
    }

    public Map<MetricDefinition, List<String>> getMetricDefinitionsForMetricMatchCriteria(MetricMatchCriteria metricMatchCriteria, boolean disableTenancyAndPermChecks, TimeRangeSpecifier timeRangeSpecifier) {
        TODO
    }

    public Map<MetricDefinition, List<String>> getMetricDefinitionsOfPath(long id, String metricPath, TimeRangeSpecifier rangeInfo) {
        TODO
    }

    public List<IEventHandler> getMetricTreeEventHandlers() {
        return metricTreeEventHandlers;
    }

    public AMetricTreeItem[] getMetricTreeChildrenOfPathTillDepth(long value, int value2, TimeRangeSpecifier timeRangeSpecifier, LivenessStatus livenessStatus, String[] stringArray) {
        TODO
    }
}
