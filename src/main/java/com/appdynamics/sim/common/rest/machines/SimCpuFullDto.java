/*
 * A mutable transfer object for one processor: vendor, model, physical and logical core counts,
 * and clock speed in MHz. It can be filled through the no-argument constructor plus setters, or
 * all at once through the all-fields constructor.
 */
package com.appdynamics.sim.common.rest.machines;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A processor of a machine.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class SimCpuFullDto {

    private String vendor;
    private String model;
    private int cores;
    /**
     * This is kept separately from cores, and nothing here checks that logicalCores is at least
     * cores or that either count is positive.
     */
    private int logicalCores;
    private long speedMhz;

    /**
     * This leaves vendor and model null and every number at zero until the setters run.
     */
    public SimCpuFullDto() {
    }

    public SimCpuFullDto(String vendor, String model, int cores, int logicalCores, long speedMhz) {
        this.vendor = vendor;
        this.model = model;
        this.cores = cores;
        this.logicalCores = logicalCores;
        this.speedMhz = speedMhz;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getCores() {
        return cores;
    }

    public void setCores(int cores) {
        this.cores = cores;
    }

    public int getLogicalCores() {
        return logicalCores;
    }

    public void setLogicalCores(int logicalCores) {
        this.logicalCores = logicalCores;
    }

    public long getSpeedMhz() {
        return speedMhz;
    }

    public void setSpeedMhz(long speedMhz) {
        this.speedMhz = speedMhz;
    }
}
