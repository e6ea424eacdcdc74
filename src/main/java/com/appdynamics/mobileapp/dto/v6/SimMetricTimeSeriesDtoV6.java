/*
 * One metric's time series: its numeric id, its name and an array of measurements, stored and
 * returned as the same array reference. Nothing here sorts the measurements or checks that they
 * belong to this metric.
 */
package com.appdynamics.mobileapp.dto.v6;

import java.io.Serializable;

public class SimMetricTimeSeriesDtoV6 implements Serializable {

    private static final long serialVersionUID = 1L;

    private long metricId;
    private String metricName;
    private SimMeasurementDtoV6[] simMeasurementDtos;

    public long getMetricId() {
        return metricId;
    }

    public void setMetricId(long metricId) {
        this.metricId = metricId;
    }

    public String getMetricName() {
        return metricName;
    }

    public void setMetricName(String metricName) {
        this.metricName = metricName;
    }

    public SimMeasurementDtoV6[] getSimMeasurementDtos() {
        return simMeasurementDtos;
    }

    public void setSimMeasurementDtos(SimMeasurementDtoV6[] simMeasurementDtos) {
        this.simMeasurementDtos = simMeasurementDtos;
    }
}
