/*
 * Holds one issue found in a request snapshot, in a single shape whatever its source. Each
 * constructor fills the fields from one kind of source: a slow exit call, a slow method, a thread
 * contention call element, an error pair, or an exit call paired with its error. Fields that a
 * constructor does not set keep Java defaults, 0 or null. getSeverityScore then reduces each
 * problem to one int, so problems of different types can be ranked against each other.
 */
package com.appdynamics.ui.api.apm.problems;

import com.appdynamics.ui.api.apm.snapshot.SnapshotMethodDetail;
import com.appdynamics.ui.api.apm.util.APMCallElementUtil;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.google.common.collect.ImmutableList;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallElement;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ContentionInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotExitCall;

import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class PotentialProblem {

    /**
     * Set by every constructor, and decides which field getSeverityScore reads.
     */
    public PotentialProblemType problemType;
    public String subType;
    public String message;
    public long timestamp;
    public int executionTimeMs;
    /**
     * Only the contention constructor sets this, so it is 0 for every other type.
     */
    public int blockTimeMs;
    /**
     * Lock name of the contention entry with the largest block time, or an empty string when there
     * is none; it stays null for non-contention problems.
     */
    public String lockedObject;
    public String requestSegmentDataGuid;
    /**
     * A one-element immutable list when built from a RequestSegmentData; the slow-method
     * constructor takes the method detail's own list instead.
     */
    public List<Long> requestSegmentDataIds;
    public long applicationId;
    public long tierId;
    public long nodeId;



    public PotentialProblem(SnapshotExitCall snapshotExitCall, RequestSegmentData requestSegmentData) {
        this.problemType = PotentialProblemType.SLOW_EXIT_CALL;
        this.subType = snapshotExitCall.getExitPointName();
        this.message = snapshotExitCall.getDetailString();
        this.requestSegmentDataGuid = requestSegmentData.getRequestGUID();
        this.requestSegmentDataIds = ImmutableList.of(requestSegmentData.getId());
        this.applicationId = requestSegmentData.getApplicationId();
        this.tierId = requestSegmentData.getApplicationComponentId();
        this.nodeId = requestSegmentData.getApplicationComponentNodeId();
        this.timestamp = snapshotExitCall.getTimestamp();
        this.executionTimeMs = snapshotExitCall.getTimeTakenInMillis();
    }

    /**
     * subType is the enum name of the method detail's type, and message is class name, dot, method
     * name, for example Foo.bar; timestamp is never set here and stays 0.
     */
    public PotentialProblem(SnapshotMethodDetail methodDetail, long applicationId, String requestSegmentDataGuid) {
        this.problemType = PotentialProblemType.SLOW_METHOD;
        this.subType = methodDetail.getType().name();
        this.message = methodDetail.getClassName() + "." + methodDetail.getMethodName();
        this.requestSegmentDataGuid = requestSegmentDataGuid;
        this.requestSegmentDataIds = methodDetail.getRequestSegmentDataIds();
        this.applicationId = applicationId;
        this.tierId = methodDetail.getTierId();
        this.nodeId = methodDetail.getNodeId();
        this.executionTimeMs = methodDetail.getTimeSpentInMilliSec();
    }

    public PotentialProblem(CallElement threadContention, RequestSegmentData requestSegmentData) {
        this.problemType = PotentialProblemType.THREAD_CONTENTION;
        this.subType = threadContention.getName();
        this.message = threadContention.getName();
        this.requestSegmentDataGuid = requestSegmentData.getRequestGUID();
        this.requestSegmentDataIds = ImmutableList.of(requestSegmentData.getId());
        this.applicationId = requestSegmentData.getApplicationId();
        this.tierId = requestSegmentData.getApplicationComponentId();
        this.nodeId = requestSegmentData.getApplicationComponentNodeId();
        this.executionTimeMs = threadContention.getTimeSpentInMilliSec();
        // Math.toIntExact throws ArithmeticException when the block time exceeds the int range,
        // rather than letting it wrap around.
        this.blockTimeMs =  Math.toIntExact(threadContention.getBlockTime());
        final ContentionInfo lockedObjectByMaxBlockTime = APMCallElementUtil.getLockedObjectByMaxBlockTime(threadContention);
        this.lockedObject = lockedObjectByMaxBlockTime != null ? lockedObjectByMaxBlockTime.getLockName() : "";
    }

    /**
     * subType is the fixed string exception and no timing is set; getSeverityScore never reads
     * timing for errors.
     */
    public PotentialProblem(NameValuePair errorNameValuePair, RequestSegmentData requestSegmentData) {
        this.problemType = PotentialProblemType.ERROR;
        this.subType = "exception";
        this.message = errorNameValuePair.getValue();
        this.requestSegmentDataGuid = requestSegmentData.getRequestGUID();
        this.requestSegmentDataIds = ImmutableList.of(requestSegmentData.getId());
        this.applicationId = requestSegmentData.getApplicationId();
        this.tierId = requestSegmentData.getApplicationComponentId();
        this.nodeId = requestSegmentData.getApplicationComponentNodeId();
    }

    /**
     * Still typed SLOW_EXIT_CALL, with the error value added in brackets, so detail "GET /a" and
     * error "timeout" give "GET /a [timeout]".
     */
    public PotentialProblem(SnapshotExitCall snapshotExitCall, NameValuePair errorNameValuePair, RequestSegmentData requestSegmentData) {
        this.problemType = PotentialProblemType.SLOW_EXIT_CALL;
        this.subType = snapshotExitCall.getExitPointName();
        this.message = snapshotExitCall.getDetailString() + " [" + errorNameValuePair.getValue() + "]";
        this.requestSegmentDataGuid = requestSegmentData.getRequestGUID();
        this.requestSegmentDataIds = ImmutableList.of(requestSegmentData.getId());
        this.applicationId = requestSegmentData.getApplicationId();
        this.tierId = requestSegmentData.getApplicationComponentId();
        this.nodeId = requestSegmentData.getApplicationComponentNodeId();
        this.timestamp = snapshotExitCall.getTimestamp();
        this.executionTimeMs = snapshotExitCall.getTimeTakenInMillis();
    }

    /**
     * Errors return Integer.MAX_VALUE so they outrank everything else, contention returns its
     * block time, and the other types return execution time. For example, a contention entry that
     * ran for 500 ms but was blocked for 40 ms scores 40.
     */
    public int getSeverityScore() {
        if (this.problemType == PotentialProblemType.ERROR) {
            return Integer.MAX_VALUE;
        }
        else if (this.problemType == PotentialProblemType.THREAD_CONTENTION) {
            return blockTimeMs;
        }
        return executionTimeMs;
    }


}
