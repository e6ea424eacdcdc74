/*
 * A graph series whose data is an array of GraphPoint built from metric timeslices. populate fills
 * in metadata through the inherited fillInMetaData and then converts each usable timeslice into a
 * point. A missing-data series is marked as a placeholder instead. nextSequenceId is only read and
 * written through its accessors.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.FunctionType;
import com.fenvetra.ee.controller.api.dto.customdashboard.ASeriesData;
import com.fenvetra.ee.controller.api.dto.customdashboard.MetricQuery;

import java.util.ArrayList;
import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class GraphSeriesData extends ASeriesData
{
	private GraphPoint[] data;
	private long nextSequenceId;

	public GraphPoint[] getData()
	{
		return data;
	}

	public void setData(GraphPoint[] data)
	{
		this.data = data;
	}
	
	public long getNextSequenceId()
	{
		return nextSequenceId;
	}

	public void setNextSequenceId(long nextSequenceId)
	{
		this.nextSequenceId = nextSequenceId;
	}

	@Override
	public void populate(MetricQuery metricQuery, String logicalMetricName, MetricDefinition metricDefinition, MetricData metricData, 
			String entityName, FunctionType functionType, long baselineId, boolean seriesUsesMathExpression, int sequenceId)
	{
		// With no metric data, nothing is set: no metadata, no points and no granularity.
		if (metricData == null)
		{
			return;
		}
		
		fillInMetaData(metricQuery, logicalMetricName, metricDefinition, entityName, baselineId, seriesUsesMathExpression, sequenceId);
		
		// A "METRIC DATA NOT FOUND" marker name marks a non-baseline series as a placeholder and
		// leaves data as it was; a baseline series with that name is still converted point by
		// point.
		if ("METRIC DATA NOT FOUND".equals(metricData.getMetricName()) && !isBaseline())
		{
			super.setPlaceholderSeries(true);
		}
		else
		{
			boolean nullPointAdded = false;
			List<GraphPoint> dataList = new ArrayList<GraphPoint>();
			for (MetricDataTimeslice mdts : metricData.getDataTimeslices())
			{
				if (mdts == null || mdts.getStartTime() == null)
				{
					// skip slices without a start time
					continue;
				}
				long time = mdts.getStartTime().getTime();
				// Only slices with a value whose count is above zero produce a valued point. Any
				// other slice is treated as empty.
				if (mdts.getMetricValue() != null && mdts.getMetricValue().getCount() > 0)
				{
					Double value = getMetricValueDoubleFromTimeslice(mdts, functionType, seriesUsesMathExpression);
					dataList.add(new GraphPoint(value, time));
					nullPointAdded = false;
				}
				else if (!nullPointAdded)
				{
					// insert one blank point (without a value) per run of empty slices
					GraphPoint gp = new GraphPoint();
					gp.setTime(time);
					dataList.add(gp);
					nullPointAdded = true;
				}
			}
			this.data = new GraphPoint[dataList.size()];
			this.data = dataList.toArray(this.data);
		}
		// Granularity is copied in both the placeholder and the converted case.
		this.setGranularityInMinutes(metricData.getGranularityMinutes());
	}
}
