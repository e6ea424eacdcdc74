/*
 * Carries the soft and hard limits set for one meter, identified by its MeterReference, as a
 * serializable bean with plain accessors.
 */
package com.appdynamics.platform.services.metering.dto;

import com.appdynamics.platform.services.metering.model.id.MeterReference;

import java.io.Serializable;

/**
 * Limits configured for one meter.
 */
public class MeterConfigDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private MeterReference meterReference;
    /**
     * Both limits are boxed Integers, so either may be null, which differs from a limit of 0;
     * callers that unbox them must check for null first.
     */
    private Integer softMeterLimit;
    private Integer hardMeterLimit;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public MeterReference getMeterReference() {
        return meterReference;
    }

    public void setMeterReference(MeterReference meterReference) {
        this.meterReference = meterReference;
    }

    public Integer getSoftMeterLimit() {
        return softMeterLimit;
    }

    public void setSoftMeterLimit(Integer softMeterLimit) {
        this.softMeterLimit = softMeterLimit;
    }

    public Integer getHardMeterLimit() {
        return hardMeterLimit;
    }

    public void setHardMeterLimit(Integer hardMeterLimit) {
        this.hardMeterLimit = hardMeterLimit;
    }
}
