/*
 * Flattens a method detail and its optional call element into one UI object and adds display names
 * for the node and the tier. Lombok generates a getter and a setter for every field.
 */
package com.appdynamics.ui.api.apm.snapshot;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.google.common.primitives.Longs;
import com.fenvetra.ee.controller.api.constants.CallType;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MethodDetail;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@UiCodeGen
@TSCodeGen(exclude = true)
@Getter
@Setter
public class SnapshotMethodDetail {
    /**
     * callCount, nodeId, tierId and timeChange are copied straight from the method detail on every
     * construction.
     */
    private int callCount;
    private long nodeId;
    private long tierId;
    private int timeChange;
    /**
     * call tree data
     */
    private CallType type;
    private String name;
    private String className;
    private String methodName;
    private int lineNumber;
    private boolean loop;
    private int loopCount;
    private NameValuePair[] properties;
    private int timeSpentInMilliSec;
    private long blockTime;
    private long waitTime;
    private long[] serviceEndPointIds;
    private long cpuTime;

    /**
     * id for the {@link com.appdynamics.ui.api.apm.snapshot.SnapshotData}
     */
    private List<Long> requestSegmentDataIds;

    private String nodeName;
    private String tierName;

    /**
     * Copies the counts and IDs first, then the call element's fields if there is one, and then
     * resolves the names and the request segment IDs.
     */
    public SnapshotMethodDetail(MethodDetail md, ApplicationComponent applicationComponent, ApplicationComponentNode acn) throws ServerException {
        this.callCount = md.getCallCount();
        this.nodeId = md.getNodeId();
        this.tierId = md.getTierId();
        this.timeChange = md.getTimeChange();
        // With no call element, every call tree field keeps its Java default: null references,
        // zero numbers and false for loop.
        if (md.getCallElement() != null) {
            this.type = md.getCallElement().getType();
            this.name = md.getCallElement().getName();
            this.className = md.getCallElement().getClassName();
            this.methodName = md.getCallElement().getMethodName();
            this.lineNumber = md.getCallElement().getLineNumber();
            this.loop = md.getCallElement().isLoop();
            this.loopCount = md.getCallElement().getLoopCount();
            this.timeSpentInMilliSec = md.getCallElement().getTimeSpentInMilliSec();
            this.properties = md.getCallElement().getProperties();
            this.blockTime = md.getCallElement().getBlockTime();
            this.waitTime = md.getCallElement().getWaitTime();
            this.serviceEndPointIds = md.getCallElement().getServiceEndPointIds();
            this.cpuTime = md.getCallElement().getCpuTime();

        }

        // A null node or tier object gives an empty name instead of null.
        this.nodeName = acn != null ? acn.getName() : "";
        this.tierName = applicationComponent != null ? applicationComponent.getName() : "";
        // Guava's Longs.asList wraps the primitive ID array as a fixed-size List<Long> backed by
        // that array. Calling add or remove on it throws UnsupportedOperationException.
        this.requestSegmentDataIds = Longs.asList(md.getRequestSegmentDataIds());
    }

}
