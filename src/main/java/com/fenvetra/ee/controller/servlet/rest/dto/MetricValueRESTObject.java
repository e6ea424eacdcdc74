/*
 * Flattens a metric data timeslice into a REST transfer object that XStream writes under the
 * element name metric-value. fromDTO copies the slice's start time and, when present, each value
 * of its metric value into plain fields. The getters and setters then carry those fields to the
 * serializer.
 */
package com.fenvetra.ee.controller.servlet.rest.dto;

import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * One timeslice of a metric: its start time as epoch milliseconds and the values of its metric
 * value. The standard deviation is rounded to a whole number.
 */
@XStreamAlias("metric-value")
public class MetricValueRESTObject extends ARESTObject<MetricDataTimeslice>
{
	private long startTimeInMillis;
	private int occurrences;
	private long current;
	private long min;
	private long max;
	private boolean useRange;
	private long count;
	private long sum;
	private long value;
	private long standardDeviation;

	/**
	 * The slice itself must not be null, because its start time is read before any check.
	 */
	public void fromDTO(MetricDataTimeslice slice)
	{
		// A slice without a start time is written with 0.
		setStartTimeInMillis(slice.getStartTime() != null ? slice.getStartTime().getTime() : 0L);
		// When the slice has no metric value, the fields below keep whatever they held, which for
		// a new object is 0 and false.
		MetricValue mv = slice.getMetricValue();
		if (mv != null) {
			setOccurrences(mv.getOccurances());
			setCurrent(mv.getCurrent());
			setMin(mv.getMin());
			setMax(mv.getMax());
			setUseRange(mv.isUseRange());
			setCount(mv.getCount());
			setSum(mv.getSum());
			setValue(mv.getValue());
			// Math.round rounds halves upward, so 2.5 becomes 3 and -2.5 becomes -2.
			setStandardDeviation(Math.round(mv.getStandardDeviation()));
		}
	}

	public long getStartTimeInMillis()
	{
		return startTimeInMillis;
	}

	public void setStartTimeInMillis(long startTimeInMillis)
	{
		this.startTimeInMillis = startTimeInMillis;
	}

	public int getOccurrences()
	{
		return occurrences;
	}

	public void setOccurrences(int occurrences)
	{
		this.occurrences = occurrences;
	}

	public long getCurrent()
	{
		return current;
	}

	public void setCurrent(long current)
	{
		this.current = current;
	}

	public long getMin()
	{
		return min;
	}

	public void setMin(long min)
	{
		this.min = min;
	}

	public long getMax()
	{
		return max;
	}

	public void setMax(long max)
	{
		this.max = max;
	}

	public boolean isUseRange()
	{
		return useRange;
	}

	public void setUseRange(boolean useRange)
	{
		this.useRange = useRange;
	}

	public long getCount()
	{
		return count;
	}

	public void setCount(long count)
	{
		this.count = count;
	}

	public long getSum()
	{
		return sum;
	}

	public void setSum(long sum)
	{
		this.sum = sum;
	}

	public long getValue()
	{
		return value;
	}

	public void setValue(long value)
	{
		this.value = value;
	}

	public long getStandardDeviation()
	{
		return standardDeviation;
	}

	public void setStandardDeviation(long standardDeviation)
	{
		this.standardDeviation = standardDeviation;
	}
}
