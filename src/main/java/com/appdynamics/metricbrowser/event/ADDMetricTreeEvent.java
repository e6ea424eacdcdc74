/*
 * Describes one piece of application diagnostic data by its tier, its diagnostic type, its own id
 * and a node id, plus a mobile application path list. The constructor sets every field once, and
 * the getters return them unchanged.
 */
package com.appdynamics.metricbrowser.event;

import com.fenvetra.ee.controller.beans.events.AEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.dto.ContainerMetricTreeItem;

import java.util.List;

/**
 * Application diagnostic data (an error, a service endpoint, a mobile application and the like)
 * was added, renamed or deleted.
 */
public class ADDMetricTreeEvent extends AEvent {

    private final long componentId;
    private final ApplicationDiagnosticDataType diagnosticType;
    /**
     * The id of the diagnostic data itself, distinct from componentId and nodeId.
     */
    private final long addId;
    private final long nodeId;
    /**
     * Stored as passed, without a copy, so later changes to the caller's list show through here.
     */
    private final List<ContainerMetricTreeItem> mobileApplicationPath;

    public ADDMetricTreeEvent(ApplicationMetricTreeEventType type, long accountId, long applicationId, long componentId, ApplicationDiagnosticDataType diagnosticType, long addId, long nodeId, List<ContainerMetricTreeItem> mobileApplicationPath) {
        super(type, accountId, applicationId);
        this.componentId = componentId;
        this.diagnosticType = diagnosticType;
        this.addId = addId;
        this.nodeId = nodeId;
        this.mobileApplicationPath = mobileApplicationPath;
    }

    public long getComponentId() {
        return componentId;
    }

    public ApplicationDiagnosticDataType getDiagnosticType() {
        return diagnosticType;
    }

    public long getAddId() {
        return addId;
    }

    public long getNodeId() {
        return nodeId;
    }

    public List<ContainerMetricTreeItem> getMobileApplicationPath() {
        return mobileApplicationPath;
    }
}
