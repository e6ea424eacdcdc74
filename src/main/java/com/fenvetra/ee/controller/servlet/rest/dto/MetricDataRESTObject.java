/*
 * Converts one metric: its id and name, its frequency as an enum name, and one value object for
 * each timeslice that has a metric value. metricPath is left for the caller to set. After fromDTO,
 * metricValues is never null.
 */
package com.fenvetra.ee.controller.servlet.rest.dto;

import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.List;

/**
 * One metric with its values, one per timeslice that has a metric value. The metric path is not
 * part of the DTO and is set by the caller.
 */
@XStreamAlias("metric-data")
public class MetricDataRESTObject extends ARESTObject<MetricData>
{
	private long metricId;
	private String metricName;
	/**
	 * Not set by fromDTO.
	 */
	private String metricPath;
	private String frequency;
	private MetricValueRESTObject[] metricValues;

	public void fromDTO(MetricData dto)
	{
		setMetricId(dto.getMetricId());
		setMetricName(dto.getMetricName());
		// A missing frequency is written as NO_DATA.
		MetricDataFrequency dataFrequency = dto.getFrequency() != null ? dto.getFrequency() : MetricDataFrequency.NO_DATA;
		// The enum name is stored, so output shows names such as NO_DATA rather than an ordinal.
		setFrequency(dataFrequency.name());
		List<MetricValueRESTObject> values = new ArrayList<MetricValueRESTObject>();
		// A null timeslice list produces an empty metricValues array rather than null.
		if (dto.getDataTimeslices() != null) {
			for (MetricDataTimeslice slice : dto.getDataTimeslices()) {
				// Null slices and slices without a metric value are skipped, so the array can be
				// shorter than the list. For example, 5 slices where 2 lack values give 3 entries,
				// still in slice order.
				if (slice != null && slice.getMetricValue() != null) {
					MetricValueRESTObject value = new MetricValueRESTObject();
					value.fromDTO(slice);
					values.add(value);
				}
			}
		}
		// The array is sized to the kept values, so no trailing null slots appear.
		setMetricValues(values.toArray(new MetricValueRESTObject[values.size()]));
	}

	public long getMetricId()
	{
		return metricId;
	}

	public void setMetricId(long metricId)
	{
		this.metricId = metricId;
	}

	public String getMetricName()
	{
		return metricName;
	}

	public void setMetricName(String metricName)
	{
		this.metricName = metricName;
	}

	public String getMetricPath()
	{
		return metricPath;
	}

	public void setMetricPath(String metricPath)
	{
		this.metricPath = metricPath;
	}

	public String getFrequency()
	{
		return frequency;
	}

	public void setFrequency(String frequency)
	{
		this.frequency = frequency;
	}

	public MetricValueRESTObject[] getMetricValues()
	{
		return metricValues;
	}

	public void setMetricValues(MetricValueRESTObject[] metricValues)
	{
		this.metricValues = metricValues;
	}
}
