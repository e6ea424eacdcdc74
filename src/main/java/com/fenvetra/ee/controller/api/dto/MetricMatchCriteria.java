/*
 * Persistent criteria that pair policy entity match criteria with an application, a baseline, an
 * evaluation scope, a metric expression, display name settings, and flags for rollup and active
 * baseline use. usesMathExpression is the only method with logic, and it looks at the expression
 * object alone. Every other member stores or returns a value with no checks, so ids read 0, flags
 * read false and objects read null until set.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.EvaluationScopeType;
import com.fenvetra.ee.controller.api.dto.customdashboard.EntityUniqueIdentifier;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.dto.policies.LeafMetricExpression;

public class MetricMatchCriteria extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private APolicyAffectedEntityMatchCriteria affectedEntityMatchCriteria;
    private long applicationId;
    private long baselineId;
    private EvaluationScopeType evaluationScopeType;
    /**
     * Stored apart from metricExpression; nothing here parses this text or keeps it in step with
     * the expression object, and usesMathExpression never reads it.
     */
    private String expressionString;
    private MetricDataFilter metricDataFilter;
    /**
     * Read together with metricDisplayNameStyle, whose constants are DISPLAY_STYLE_AUTO and
     * DISPLAY_STYLE_CUSTOM; no code here requires a format when the style is custom.
     */
    private String metricDisplayNameCustomFormat;
    private MetricDisplayNameStyle metricDisplayNameStyle;
    private AMetricExpression metricExpression;
    /**
     * Held as unique identifiers, unlike the EntityDefinition array that MetricDataResult uses for
     * a field of the same name.
     */
    private EntityUniqueIdentifier[] missingEntities;
    private boolean rollupMetricData;
    /**
     * Independent of baselineId; nothing here clears or checks one when the other is set.
     */
    private boolean useActiveBaseline;

    /**
     * True when the criteria compute a value from an expression rather than read a single metric.
     */
    public boolean usesMathExpression()
    {
        // Example: null gives false, a LeafMetricExpression gives false, and any other
        // AMetricExpression subclass gives true; a subclass of LeafMetricExpression also gives
        // false, because instanceof matches it.
        return getMetricExpression() != null && !(getMetricExpression() instanceof LeafMetricExpression);
    }

    public APolicyAffectedEntityMatchCriteria getAffectedEntityMatchCriteria()
    {
        return affectedEntityMatchCriteria;
    }

    public void setAffectedEntityMatchCriteria(APolicyAffectedEntityMatchCriteria affectedEntityMatchCriteria)
    {
        this.affectedEntityMatchCriteria = affectedEntityMatchCriteria;
    }

    public long getApplicationId()
    {
        return applicationId;
    }

    public void setApplicationId(long applicationId)
    {
        this.applicationId = applicationId;
    }

    public long getBaselineId()
    {
        return baselineId;
    }

    public void setBaselineId(long baselineId)
    {
        this.baselineId = baselineId;
    }

    public EvaluationScopeType getEvaluationScopeType()
    {
        return evaluationScopeType;
    }

    public void setEvaluationScopeType(EvaluationScopeType evaluationScopeType)
    {
        this.evaluationScopeType = evaluationScopeType;
    }

    public String getExpressionString()
    {
        return expressionString;
    }

    public void setExpressionString(String expressionString)
    {
        this.expressionString = expressionString;
    }

    public MetricDataFilter getMetricDataFilter()
    {
        return metricDataFilter;
    }

    public void setMetricDataFilter(MetricDataFilter metricDataFilter)
    {
        this.metricDataFilter = metricDataFilter;
    }

    public String getMetricDisplayNameCustomFormat()
    {
        return metricDisplayNameCustomFormat;
    }

    public void setMetricDisplayNameCustomFormat(String metricDisplayNameCustomFormat)
    {
        this.metricDisplayNameCustomFormat = metricDisplayNameCustomFormat;
    }

    public MetricDisplayNameStyle getMetricDisplayNameStyle()
    {
        return metricDisplayNameStyle;
    }

    public void setMetricDisplayNameStyle(MetricDisplayNameStyle metricDisplayNameStyle)
    {
        this.metricDisplayNameStyle = metricDisplayNameStyle;
    }

    public AMetricExpression getMetricExpression()
    {
        return metricExpression;
    }

    public void setMetricExpression(AMetricExpression metricExpression)
    {
        this.metricExpression = metricExpression;
    }

    public EntityUniqueIdentifier[] getMissingEntities()
    {
        return missingEntities;
    }

    public void setMissingEntities(EntityUniqueIdentifier[] missingEntities)
    {
        this.missingEntities = missingEntities;
    }

    public boolean isRollupMetricData()
    {
        return rollupMetricData;
    }

    public void setRollupMetricData(boolean rollupMetricData)
    {
        this.rollupMetricData = rollupMetricData;
    }

    public boolean isUseActiveBaseline()
    {
        return useActiveBaseline;
    }

    public void setUseActiveBaseline(boolean useActiveBaseline)
    {
        this.useActiveBaseline = useActiveBaseline;
    }
}
