/*
 * Extends the request segment list item with the exit calls, async flag and transaction properties
 * read from the same segment. It also adds calling component, trigger call and component type
 * fields for the caller to fill. Plain getters and setters expose each field.
 */
package com.appdynamics.ui.api.apm.snapshot;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.snapshot.RequestSegmentDataListItem;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;

@TSCodeGen(exclude = true)
@UiCodeGen
public class SnapshotRSDList extends RequestSegmentDataListItem {
    /**
     * The constructor does not set callingComponent, triggerCall or componentType, so they stay
     * null until their setters run.
     */
    private String callingComponent;
    private SnapshotExitCall triggerCall;
    private String componentType;
    private boolean async;
    private SnapshotExitCall[] exitCalls;
    private NameValuePair[] transactionProperties;

    public SnapshotRSDList(RequestSegmentData data) {
        // The superclass copies its own fields from data first, and then the three fields below
        // are read from the same object.
        super(data);
        exitCalls=data.getSnapshotExitCalls();
        // async starts from the segment's value, and setAsync can override it later.
        async=data.isAsync();
        transactionProperties=data.getTransactionProperties();

    }

    public String getCallingComponent() {
        return callingComponent;
    }

    public void setCallingComponent(String callingComponent) {
        this.callingComponent = callingComponent;
    }

    public SnapshotExitCall getTriggerCall() {
        return triggerCall;
    }

    public void setTriggerCall(SnapshotExitCall triggerCall) {
        this.triggerCall = triggerCall;
    }

    public String getComponentType() {
        return componentType;
    }

    public void setComponentType(String componentType) {
        this.componentType = componentType;
    }

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public SnapshotExitCall[] getExitCalls() {
        return exitCalls;
    }

    public void setExitCalls(SnapshotExitCall[] exitCalls) {
        this.exitCalls = exitCalls;
    }

    public NameValuePair[] getTransactionProperties() {
        return transactionProperties;
    }

    public void setTransactionProperties(NameValuePair[] transactionProperties) {
        this.transactionProperties = transactionProperties;
    }

}
