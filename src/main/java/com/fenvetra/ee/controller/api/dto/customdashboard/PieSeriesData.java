/*
 * Reduces the metric data for one pie slice to a single number. Metadata is filled first. Then
 * only the first timeslice is read: if its metric value has a count above zero, that slice
 * supplies the value. Otherwise the series is marked as a placeholder. Granularity is copied from
 * the metric data in both cases, so metricData must be non-null.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.FunctionType;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;

@UiCodeGen
@TSCodeGen(exclude=true)
@AS3CodeGen(exclude=true)
public class PieSeriesData extends ASeriesData
{

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	private Double value;

	@Override
	public void populate(MetricQuery metricQuery, String logicalMetricName, MetricDefinition metricDefinition, MetricData metricData, String entityName,
			FunctionType functionType, long baselineId, boolean seriesUsesMathExpression, int sequenceId) 
	{
		this.fillInMetaData(metricQuery, logicalMetricName, metricDefinition, entityName, baselineId, seriesUsesMathExpression, sequenceId);
		
		MetricDataTimeslice[] metricDataTimeslices = metricData.getDataTimeslices();
		// Stays true unless a usable first slice is found. For example, an empty timeslice array,
		// or a first slice with count 0, leaves value null and the series a placeholder.
		boolean placeholderSeries = true;
		if (metricDataTimeslices != null && metricDataTimeslices.length > 0)
		{
			MetricDataTimeslice slice = metricDataTimeslices[0];
			if (slice != null && slice.getMetricValue() != null && slice.getMetricValue().getCount() > 0)
			{
				this.value = this.getMetricValueDoubleFromTimeslice(slice,functionType, seriesUsesMathExpression);
				placeholderSeries = false;
			}
		}
		
		super.setPlaceholderSeries(placeholderSeries);
		this.setGranularityInMinutes(metricData.getGranularityMinutes());

	}

	

}
