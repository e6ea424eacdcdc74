/*
 * Leaf metric expression that adds a metric path string and a scope-entity identifier to the
 * fields it inherits from LeafMetricExpressionTemplate. In JSON it is tagged "Absolute" through
 * the type property declared on MetricExpressionTemplate.
 */
package com.fenvetra.ee.controller.importexport.model.shared.filters.metric;

import com.fenvetra.ee.controller.importexport.model.shared.EntityUniqueIdentifierTemplate;

public class AbsoluteMetricExpressionTemplate extends LeafMetricExpressionTemplate
{

    public AbsoluteMetricExpressionTemplate()
    {
    }

    private String metricPath;
    private EntityUniqueIdentifierTemplate scopeEntity;

    public String getMetricPath()
    {
        return this.metricPath;
    }

    public void setMetricPath(String metricPath)
    {
        this.metricPath = metricPath;
    }

    public EntityUniqueIdentifierTemplate getScopeEntity()
    {
        return this.scopeEntity;
    }

    public void setScopeEntity(EntityUniqueIdentifierTemplate scopeEntity)
    {
        this.scopeEntity = scopeEntity;
    }

}
