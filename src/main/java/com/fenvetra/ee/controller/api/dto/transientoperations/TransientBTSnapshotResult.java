/*
 * Pairs a count with an array of snapshots. The size field is set separately from the array, so it
 * can hold a total larger than the page in snapshots, and nothing here keeps the two in step.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * A page of discovery snapshots and the total number of them.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class TransientBTSnapshotResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private int size;
    private TransientBTSnapshot[] snapshots;

    /**
     * Leaves size at 0 and snapshots null until the setters run.
     */
    public TransientBTSnapshotResult() {
    }

    /**
     * Stores the caller's array reference without copying it, so later changes to that array show
     * through getSnapshots.
     */
    public TransientBTSnapshotResult(int size, TransientBTSnapshot[] snapshots) {
        this.size = size;
        this.snapshots = snapshots;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public TransientBTSnapshot[] getSnapshots() {
        return snapshots;
    }

    public void setSnapshots(TransientBTSnapshot[] snapshots) {
        this.snapshots = snapshots;
    }
}
