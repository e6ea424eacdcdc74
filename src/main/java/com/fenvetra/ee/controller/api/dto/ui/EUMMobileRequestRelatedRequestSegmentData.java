/*
 * Describes one server request segment tied to a mobile request: its outcome, call-graph flags,
 * timing and URL, and the business transaction, tier, node and application it belongs to. It can
 * be built empty and filled by setters, or built in one step by the 17-argument constructor. That
 * constructor takes the user experience as text and turns it into a RequestUserExperience
 * constant; every other value is stored as given.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;

/**
 * A server request segment a mobile request led to: how it went, whether a call graph exists, and where it ran.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileRequestRelatedRequestSegmentData {
    /**
     * Null when the constructor received null, or when the no-argument constructor was used and no
     * setter was called.
     */
    private RequestUserExperience userExperience;
    private boolean errorOccurred;
    private boolean hasDeepDiveData;
    /**
     * fullCallGraph and partialCallGraph are independent flags; nothing here stops both from being
     * true or both from being false.
     */
    private boolean fullCallGraph;
    private boolean partialCallGraph;
    private long serverStartTime;
    /**
     * The name gives milliseconds. serverStartTime has no unit fixed here, and both values are
     * stored as given.
     */
    private long timeTakenInMilliSecs;
    private String url;
    private String businessTransactionName;
    private long businessTransactionId;
    private String tierName;
    private long tierId;
    private String nodeName;
    private long nodeId;
    private boolean archived;
    /**
     * EUMMobileSnapshotData has a field with the same name; nothing checks that a segment's value
     * matches the snapshot that holds it.
     */
    private String requestGUID;
    private long applicationId;

    /**
     * Leaves every object field null and every number and flag at 0 or false, for callers that
     * fill the bean through setters.
     */
    public EUMMobileRequestRelatedRequestSegmentData() {
    }

    /**
     * @param userExperience the name of a RequestUserExperience constant (as a request segment holds it), or null
     */
    public EUMMobileRequestRelatedRequestSegmentData(String userExperience, boolean errorOccurred, boolean hasDeepDiveData, boolean fullCallGraph, boolean partialCallGraph, long serverStartTime, long timeTakenInMilliSecs, String url, String businessTransactionName, long businessTransactionId, String tierName, long tierId, String nodeName, long nodeId, boolean archived, String requestGUID, long applicationId) {
        // Enum.valueOf needs the exact, case-sensitive constant name. If a constant is named X,
        // then "X" gives that constant, while "x" or " X" throws IllegalArgumentException and the
        // object is never built. The null check comes first because valueOf would throw
        // NullPointerException on null.
        this.userExperience = userExperience == null ? null : RequestUserExperience.valueOf(userExperience);
        // The other sixteen arguments are copied straight into fields. Neighbouring arguments
        // often share a type (four booleans in a row, then longs between strings), so a swapped
        // argument still compiles but lands in the wrong field.
        this.errorOccurred = errorOccurred;
        this.hasDeepDiveData = hasDeepDiveData;
        this.fullCallGraph = fullCallGraph;
        this.partialCallGraph = partialCallGraph;
        this.serverStartTime = serverStartTime;
        this.timeTakenInMilliSecs = timeTakenInMilliSecs;
        this.url = url;
        this.businessTransactionName = businessTransactionName;
        this.businessTransactionId = businessTransactionId;
        this.tierName = tierName;
        this.tierId = tierId;
        this.nodeName = nodeName;
        this.nodeId = nodeId;
        this.archived = archived;
        this.requestGUID = requestGUID;
        this.applicationId = applicationId;
    }

    public RequestUserExperience getUserExperience() {
        return userExperience;
    }

    /**
     * Takes the enum directly, so no name lookup happens here and any value, including null, is
     * accepted.
     */
    public void setUserExperience(RequestUserExperience userExperience) {
        this.userExperience = userExperience;
    }

    public boolean isErrorOccurred() {
        return errorOccurred;
    }

    public void setErrorOccurred(boolean errorOccurred) {
        this.errorOccurred = errorOccurred;
    }

    public boolean isHasDeepDiveData() {
        return hasDeepDiveData;
    }

    public void setHasDeepDiveData(boolean hasDeepDiveData) {
        this.hasDeepDiveData = hasDeepDiveData;
    }

    public boolean isFullCallGraph() {
        return fullCallGraph;
    }

    public void setFullCallGraph(boolean fullCallGraph) {
        this.fullCallGraph = fullCallGraph;
    }

    public boolean isPartialCallGraph() {
        return partialCallGraph;
    }

    public void setPartialCallGraph(boolean partialCallGraph) {
        this.partialCallGraph = partialCallGraph;
    }

    public long getServerStartTime() {
        return serverStartTime;
    }

    public void setServerStartTime(long serverStartTime) {
        this.serverStartTime = serverStartTime;
    }

    public long getTimeTakenInMilliSecs() {
        return timeTakenInMilliSecs;
    }

    public void setTimeTakenInMilliSecs(long timeTakenInMilliSecs) {
        this.timeTakenInMilliSecs = timeTakenInMilliSecs;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBusinessTransactionName() {
        return businessTransactionName;
    }

    public void setBusinessTransactionName(String businessTransactionName) {
        this.businessTransactionName = businessTransactionName;
    }

    public long getBusinessTransactionId() {
        return businessTransactionId;
    }

    public void setBusinessTransactionId(long businessTransactionId) {
        this.businessTransactionId = businessTransactionId;
    }

    public String getTierName() {
        return tierName;
    }

    public void setTierName(String tierName) {
        this.tierName = tierName;
    }

    public long getTierId() {
        return tierId;
    }

    public void setTierId(long tierId) {
        this.tierId = tierId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public String getRequestGUID() {
        return requestGUID;
    }

    public void setRequestGUID(String requestGUID) {
        this.requestGUID = requestGUID;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }
}
