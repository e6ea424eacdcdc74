/*
 * Groups the metric data behind one custom metric view: an average series, a
 * data-points-per-minute series, a sum series, four percentile series in fixed slots P0 to P3, and
 * the EUMIdentifer they belong to. It is a plain holder in which no method derives or checks
 * anything. Every slot is null until its setter runs.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricData;

@AS3CodeGen(exclude=true)
@UiCodeGen
@TSCodeGen(exclude=true)
public class EUMMobileCustomMetricPerformanceData {
	
    /**
     * The average category data.
     */
    private MetricData averageData;

    /**
     * dataPointsPerMinute category data.
     */
    private MetricData dataPointsPerMinuteData;

    /**
     * sum category data.
     */
    private MetricData sumData;
    
    /**
     * percentileP0 category data.
     */
    private MetricData percentileP0Data;

    /**
     * percentileP1 category data.
     */
    private MetricData percentileP1Data;


    /**
     * percentileP2 category data.
     */
    private MetricData percentileP2Data;

    /**
     * percentileP3 category data.
     */
    private MetricData percentileP3Data;

    /**
     * The Identifier object.
     */
    private EUMIdentifer identifier;
    
    /**
     * Getters return the stored MetricData itself, not a copy, so changes made through a returned
     * object change this holder's data.
     */
    public MetricData getAverageData() {
		return averageData;
	}

	public void setAverageData(MetricData averageData) {
		this.averageData = averageData;
	}

	public MetricData getDataPointsPerMinuteData() {
		return dataPointsPerMinuteData;
	}

	public void setDataPointsPerMinuteData(MetricData dataPointsPerMinuteData) {
		this.dataPointsPerMinuteData = dataPointsPerMinuteData;
	}

	public MetricData getSumData() {
		return sumData;
	}

	public void setSumData(MetricData sumData) {
		this.sumData = sumData;
	}

	/**
	 * Nothing in this class records which percentile each of P0 to P3 stands for, and unused slots
	 * simply stay null.
	 */
	public MetricData getPercentileP0Data() {
		return percentileP0Data;
	}

	public void setPercentileP0Data(MetricData percentileP0Data) {
		this.percentileP0Data = percentileP0Data;
	}

	public MetricData getPercentileP1Data() {
		return percentileP1Data;
	}

	public void setPercentileP1Data(MetricData percentileP1Data) {
		this.percentileP1Data = percentileP1Data;
	}

	public MetricData getPercentileP2Data() {
		return percentileP2Data;
	}

	public void setPercentileP2Data(MetricData percentileP2Data) {
		this.percentileP2Data = percentileP2Data;
	}

	public MetricData getPercentileP3Data() {
		return percentileP3Data;
	}

	public void setPercentileP3Data(MetricData percentileP3Data) {
		this.percentileP3Data = percentileP3Data;
	}

	/**
	 * The identifier is held like the data fields, by reference, with no check that it matches
	 * them.
	 */
	public EUMIdentifer getIdentifier() {
		return identifier;
	}

	public void setIdentifier(EUMIdentifer identifier) {
		this.identifier = identifier;
	}

}
