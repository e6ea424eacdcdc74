/*
 * Leaf expression variant, tagged "Logical" in JSON, that adds a relative metric path string to
 * the inherited leaf fields; nothing here resolves that path.
 */
package com.fenvetra.ee.controller.importexport.model.shared.filters.metric;

public class LogicalMetricExpressionTemplate extends LeafMetricExpressionTemplate
{

    public LogicalMetricExpressionTemplate()
    {
    }

    private String relativeMetricPath;

    public String getRelativeMetricPath()
    {
        return this.relativeMetricPath;
    }

    public void setRelativeMetricPath(String relativeMetricPath)
    {
        this.relativeMetricPath = relativeMetricPath;
    }

}
