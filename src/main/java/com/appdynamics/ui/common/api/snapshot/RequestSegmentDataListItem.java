/*
 * Flattens one RequestSegmentData into a list-row object for request snapshot lists. The copying
 * constructor reads the source's getters, derives three call-graph flags and a network-snapshot
 * flag, and stores everything in private fields exposed through getter/setter pairs.
 * businessTransactionName, applicationComponentName, applicationComponentNodeName and
 * applicationName are not filled by that constructor, so they stay null until a caller sets them.
 * The no-arg constructor leaves every field at its default for later population through setters.
 */
package com.appdynamics.ui.common.api.snapshot;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;

@UiCodeGen
@TSCodeGen(exclude = true)
public class RequestSegmentDataListItem {
    /**
     * Names the transaction property whose presence marks a network snapshot.
     * isNetworkSnapshotAvailable looks this key up in the source's transaction properties.
     */
    public static final String HAS_NETWORK_SNAPSHOT = "hasNetworkSnapshot";

    /**
     * The explicit false matches the Java default, and the field stays false for the no-arg
     * constructor and for a null source.
     */
    private boolean hasNetworkSnapshot = false;
    private long id;
    private String userExperience;
    private String endToEndUserExperience;
    private boolean errorOccurred;
    private boolean fullCallgraph;
    private boolean hotSpotCallGraph;
    private boolean delayedCallGraph;
    private long timeTakenInMilliSecs;
    private long endToEndLatency;
    private String url;
    private long serverStartTime;
    private boolean archived;
    private String requestGUID;
    private long businessTransactionId;
    private long applicationId;
    private long applicationComponentId;
    private long applicationComponentNodeId;
    /**
     * The copying constructor never sets this field, so it stays null until
     * setBusinessTransactionName is called; the two name fields below behave the same way.
     */
    private String businessTransactionName;
    private String applicationComponentName;
    private String applicationComponentNodeName;
    private boolean firstInChain;
    private String diagnosticSessionGUID;
    private String summary;
    /**
     * The copying constructor leaves this null as well; only setApplicationName fills it.
     */
    private String applicationName;

    public RequestSegmentDataListItem() {
    }

    /**
     * Copies the fields one by one from the source. The order of the setter calls has no effect,
     * because each writes its own field and none reads another.
     */
    public RequestSegmentDataListItem(final RequestSegmentData requestSegmentData) {
        // A null source yields an empty item, with longs 0, booleans false and strings null, the
        // same state the no-arg constructor gives.
        if(requestSegmentData == null) return;

        this.setUserExperience(requestSegmentData.getUserExperience());
        this.setErrorOccurred(requestSegmentData.isErrorOccured());
        // A full call graph requires deep-dive data that is not delayed. For example,
        // hasDeepDiveData true and delayedDeepDive false give fullCallgraph true, hotSpotCallGraph
        // false and delayedCallGraph false.
        this.setFullCallgraph(requestSegmentData.isHasDeepDiveData() && !requestSegmentData.isDelayedDeepDive());
        // A hot-spot call graph requires deep-dive data that is delayed with an offset of exactly
        // 0, so it can never be true together with fullCallgraph. For example, deep-dive true,
        // delayed true and offset 0 give hotSpotCallGraph true; the same values with offset 5 give
        // false while delayedCallGraph stays true.
        this.setHotSpotCallGraph(requestSegmentData.isHasDeepDiveData() && requestSegmentData.isDelayedDeepDive() && requestSegmentData.getDelayedDeepDiveOffSet() == 0);
        // This is copied straight from isDelayedDeepDive without checking for deep-dive data. With
        // hasDeepDiveData false and delayedDeepDive true, this flag is true while both other
        // call-graph flags are false.
        this.setDelayedCallGraph(requestSegmentData.isDelayedDeepDive());
        this.setTimeTakenInMilliSecs(requestSegmentData.getTimeTakenInMilliSecs());
        this.setUrl(requestSegmentData.getURL());
        this.setServerStartTime(requestSegmentData.getServerStartTime());
        this.setArchived(requestSegmentData.isArchived());
        this.setRequestGUID(requestSegmentData.getRequestGUID());
        this.setBusinessTransactionId(requestSegmentData.getBusinessTransactionId());
        this.setApplicationComponentId(requestSegmentData.getApplicationComponentId());
        this.setApplicationComponentNodeId(requestSegmentData.getApplicationComponentNodeId());
        this.setId(requestSegmentData.getId());
        this.setApplicationId(requestSegmentData.getApplicationId());
        this.setFirstInChain(requestSegmentData.isFirstInChain());
        this.setEndToEndLatency(requestSegmentData.getEndToEndLatency());
        this.setEndToEndUserExperience(requestSegmentData.getEndToEndUserExperience());
        this.setDiagnosticSessionGUID(requestSegmentData.getDiagnosticSessionGUID());
        this.setSummary(requestSegmentData.getSummary());
        // This flag is derived rather than copied, and is true only when the source's transaction
        // properties yield an entry for HAS_NETWORK_SNAPSHOT.
        this.setHasNetworkSnapshot(isNetworkSnapshotAvailable(requestSegmentData));
    }

    public void setHasNetworkSnapshot(boolean hasNetworkSnapshot) {
        this.hasNetworkSnapshot = hasNetworkSnapshot;
    }

    public boolean getHasNetworkSnapshot() {
        return hasNetworkSnapshot;
    }

    public String getUserExperience() {
        return userExperience;
    }

    public void setUserExperience(String userExperience) {
        this.userExperience = userExperience;
    }

    public boolean getErrorOccurred() {
        return errorOccurred;
    }

    public void setErrorOccurred(boolean errorOccurred) {
        this.errorOccurred = errorOccurred;
    }

    public boolean getFullCallgraph() {
        return fullCallgraph;
    }

    public void setFullCallgraph(boolean fullCallgraph) {
        this.fullCallgraph = fullCallgraph;
    }

    public boolean getHotSpotCallGraph() {
        return hotSpotCallGraph;
    }

    public void setHotSpotCallGraph(boolean hotSpotCallGraph) {
        this.hotSpotCallGraph = hotSpotCallGraph;
    }

    public boolean getDelayedCallGraph() {
        return delayedCallGraph;
    }

    public void setDelayedCallGraph(boolean delayedCallGraph) {
        this.delayedCallGraph = delayedCallGraph;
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

    public long getServerStartTime() {
        return serverStartTime;
    }

    public void setServerStartTime(long serverStartTime) {
        this.serverStartTime = serverStartTime;
    }

    public boolean getArchived() {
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

    public long getBusinessTransactionId() {
        return businessTransactionId;
    }

    public void setBusinessTransactionId(long businessTransactionId) {
        this.businessTransactionId = businessTransactionId;
    }

    public long getApplicationComponentId() {
        return applicationComponentId;
    }

    public void setApplicationComponentId(long applicationComponentId) {
        this.applicationComponentId = applicationComponentId;
    }

    public long getApplicationComponentNodeId() {
        return applicationComponentNodeId;
    }

    public void setApplicationComponentNodeId(long applicationComponentNodeId) {
        this.applicationComponentNodeId = applicationComponentNodeId;
    }

    public String getBusinessTransactionName() {
        return businessTransactionName;
    }

    public void setBusinessTransactionName(String businessTransactionName) {
        this.businessTransactionName = businessTransactionName;
    }

    public String getApplicationComponentName() {
        return applicationComponentName;
    }

    public void setApplicationComponentName(String applicationComponentName) {
        this.applicationComponentName = applicationComponentName;
    }

    public String getApplicationComponentNodeName() {
        return applicationComponentNodeName;
    }

    public void setApplicationComponentNodeName(String applicationComponentNodeName) {
        this.applicationComponentNodeName = applicationComponentNodeName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public boolean getFirstInChain() {
        return firstInChain;
    }

    public void setFirstInChain(boolean firstInChain) {
        this.firstInChain = firstInChain;
    }

    public String getEndToEndUserExperience() {
        return endToEndUserExperience;
    }

    public void setEndToEndUserExperience(String endToEndUserExperience) {
        this.endToEndUserExperience = endToEndUserExperience;
    }

    public long getEndToEndLatency() {
        return endToEndLatency;
    }

    public void setEndToEndLatency(long endToEndLatency) {
        this.endToEndLatency = endToEndLatency;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDiagnosticSessionGUID() {
        return diagnosticSessionGUID;
    }

    public void setDiagnosticSessionGUID(String diagnosticSessionGUID) {
        this.diagnosticSessionGUID = diagnosticSessionGUID;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    /**
     * Returns true when NameValuePair.getByName gives a non-null result for HAS_NETWORK_SNAPSHOT
     * among the source's transaction properties. Only presence counts, and the entry's value is
     * not read. It is called only from the copying constructor after the null check, so
     * requestSegmentData is non-null here.
     */
    private boolean isNetworkSnapshotAvailable(RequestSegmentData requestSegmentData) {
        if (NameValuePair.getByName(requestSegmentData.getTransactionProperties(), HAS_NETWORK_SNAPSHOT) != null) {
            return true;
        }
        return false;
    }

}
