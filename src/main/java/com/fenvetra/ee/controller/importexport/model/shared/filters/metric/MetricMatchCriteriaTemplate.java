/*
 * Mutable holder for metric selection criteria in import/export data: entity match criteria, an
 * expression tree rooted at a MetricExpressionTemplate, a raw expression string, baseline, sorting
 * and result-limit options, and display-name settings. Most options use wrapper types so that null
 * can mean unset, while the rollup flag is a primitive that defaults to false. Only
 * setCustomLegendFormat does more than store a value, because it can also change the display
 * style, so it interacts with setMetricDisplayNameStyle.
 */
package com.fenvetra.ee.controller.importexport.model.shared.filters.metric;

import com.fenvetra.ee.controller.api.dto.MetricDisplayNameStyle;
import com.fenvetra.ee.controller.importexport.model.shared.filters.entity.EntityMatchCriteriaTemplate;

public class MetricMatchCriteriaTemplate
{
    private EntityMatchCriteriaTemplate entityMatchCriteria;
    private MetricExpressionTemplate metricExpressionTemplate;
    /**
     * This is a primitive, so an unset rollup flag reads false, and its getter is named
     * getRollupMetricData rather than isRollupMetricData.
     */
    private boolean rollupMetricData;
    private String expressionString;
    private Boolean useActiveBaseline;
    private Boolean sortResultsAscending;
    /**
     * This is an Integer rather than an int, so null stays distinct from zero; no range is checked
     * here.
     */
    private Integer maxResults;
    private String evaluationScopeType;
    private String baselineName;
    private String applicationName;
    /**
     * The style is kept as a string, not as the MetricDisplayNameStyle enum, and
     * setCustomLegendFormat fills it with that enum's toString value.
     */
    private String metricDisplayNameStyle;
    private String metricDisplayNameCustomFormat;


	public EntityMatchCriteriaTemplate getEntityMatchCriteria()
	{
		return entityMatchCriteria;
	}

	public void setEntityMatchCriteria(EntityMatchCriteriaTemplate entityMatchCriteria)
	{
		this.entityMatchCriteria = entityMatchCriteria;
	}

	public MetricExpressionTemplate getMetricExpressionTemplate()
	{
		return metricExpressionTemplate;
	}

	public void setMetricExpressionTemplate(MetricExpressionTemplate metricExpressionTemplate)
	{
		this.metricExpressionTemplate = metricExpressionTemplate;
	}

	public boolean getRollupMetricData()
	{
		return rollupMetricData;
	}

	public void setRollupMetricData(boolean rollupMetricData)
	{
		this.rollupMetricData = rollupMetricData;
	}

	public String getExpressionString()
	{
		return expressionString;
	}

	public void setExpressionString(String expressionString)
	{
		this.expressionString = expressionString;
	}

	public Boolean getUseActiveBaseline()
	{
		return useActiveBaseline;
	}

	public void setUseActiveBaseline(Boolean useActiveBaseline)
	{
		this.useActiveBaseline = useActiveBaseline;
	}

	public Boolean getSortResultsAscending()
	{
		return sortResultsAscending;
	}

	public void setSortResultsAscending(Boolean sortResultsAscending)
	{
		this.sortResultsAscending = sortResultsAscending;
	}

	public Integer getMaxResults()
	{
		return maxResults;
	}

	public void setMaxResults(Integer maxResults)
	{
		this.maxResults = maxResults;
	}

	public String getEvaluationScopeType()
	{
		return evaluationScopeType;
	}

	public void setEvaluationScopeType(String evaluationScopeType)
	{
		this.evaluationScopeType = evaluationScopeType;
	}

	public String getBaselineName()
	{
		return baselineName;
	}

	public void setBaselineName(String baselineName)
	{
		this.baselineName = baselineName;
	}

	public String getApplicationName()
	{
		return applicationName;
	}

	public void setApplicationName(String applicationName)
	{
		this.applicationName = applicationName;
	}

	public String getMetricDisplayNameStyle() {
		return metricDisplayNameStyle;
	}

	public void setMetricDisplayNameStyle(String metricDisplayNameStyle)
	{
		this.metricDisplayNameStyle = metricDisplayNameStyle;
	}

	public String getMetricDisplayNameCustomFormat() {
		return metricDisplayNameCustomFormat;
	}


	/**
	 * Unlike setCustomLegendFormat, this stores the format alone and leaves the display style
	 * unchanged.
	 */
	public void setMetricDisplayNameCustomFormat(String metricDisplayNameCustomFormat)
	{
		this.metricDisplayNameCustomFormat = metricDisplayNameCustomFormat;
	}

	/**
	 * Sets the custom display name format; a non-empty format also switches the display style to custom.
	 */
	public void setCustomLegendFormat(String customLegendFormat)
	{
		this.metricDisplayNameCustomFormat = customLegendFormat;
		// Call order matters: a later setMetricDisplayNameStyle call overwrites the custom style.
		// A null or empty format still replaces the stored format but leaves the style alone, so
		// setCustomLegendFormat("x") followed by setCustomLegendFormat("") leaves an empty format
		// with the style still custom.
		if (customLegendFormat != null && !customLegendFormat.isEmpty())
		{
			metricDisplayNameStyle = MetricDisplayNameStyle.DISPLAY_STYLE_CUSTOM.toString();
		}
	}
}
