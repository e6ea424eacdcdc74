/*
 * Lists, for one component id, the links that lead into that tier; each link carries the calling
 * component's id, the exit call and the called graph. Both fields are only stored and returned,
 * with no check that the links really end at this component.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * The entry calls into one tier of a snapshot chain.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ComponentSnapshots implements Serializable {
    private static final long serialVersionUID = 1L;

    private long componentId;
    private ComponentSnapshotLink[] entryCalls;

    public long getComponentId() {
        return componentId;
    }

    public void setComponentId(long componentId) {
        this.componentId = componentId;
    }

    public ComponentSnapshotLink[] getEntryCalls() {
        return entryCalls;
    }

    public void setEntryCalls(ComponentSnapshotLink[] entryCalls) {
        this.entryCalls = entryCalls;
    }

}
