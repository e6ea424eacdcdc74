/*
 * A mutable transfer object of total, used and free megabytes for one kind of memory. The three
 * values are independent: nothing here keeps usedMb + freeMb equal to totalMb or keeps any of them
 * non-negative.
 */
package com.appdynamics.sim.common.rest.machines;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * One kind of memory (e.g. physical or swap) of a machine, in megabytes.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class SimMemoryFullDto {

    private long totalMb;
    private long usedMb;
    private long freeMb;

    /**
     * This leaves all three amounts at zero until they are set.
     */
    public SimMemoryFullDto() {
    }

    public SimMemoryFullDto(long totalMb, long usedMb, long freeMb) {
        this.totalMb = totalMb;
        this.usedMb = usedMb;
        this.freeMb = freeMb;
    }

    public long getTotalMb() {
        return totalMb;
    }

    public void setTotalMb(long totalMb) {
        this.totalMb = totalMb;
    }

    public long getUsedMb() {
        return usedMb;
    }

    public void setUsedMb(long usedMb) {
        this.usedMb = usedMb;
    }

    public long getFreeMb() {
        return freeMb;
    }

    public void setFreeMb(long freeMb) {
        this.freeMb = freeMb;
    }
}
