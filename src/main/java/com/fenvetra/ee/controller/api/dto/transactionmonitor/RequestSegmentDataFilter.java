/*
 * Carries the criteria for a request segment query as a mutable bean, built either through the
 * no-arg constructor and setters or through the static factory that fills in a parent GUID, one
 * application id and a time range. Besides the plain accessors, three derived checks read the
 * stored state: whether a server cursor holds a positive scroll id, whether the filter needs
 * request properties, and whether it asks for anything the cache does not hold. Arrays are stored
 * and returned as the caller's own references, so editing an array after passing it in changes the
 * filter.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

/**
 * Selects request segments by application, tier, node, business transaction, time range and request data.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class RequestSegmentDataFilter implements SingularitySerializable {
    private static final long serialVersionUID = 1L;

    private TimeRangeSpecifier rangeSpecifier;
    private long[] applicationIds;
    private long[] applicationComponentIds;
    private long[] applicationComponentNodeIds;
    private long[] businessTransactionIds;
    /**
     * Has no array-typed setter of its own and is filled only through the varargs setGuids further
     * down, which also accepts a single string or no argument.
     */
    private String[] guids;
    private long[] reqIds;
    private long[] errorIDs;
    private long[] sepIds;
    private String[] userExperience;
    private String[] deepDivePolicy;
    private String[] diagnosticSessionGuid;
    private String sessionId;
    private String userPrincipalId;
    private String url;
    private RSDDataCollectorFilter dataCollectorFilter;
    /**
     * Read by isRsdScrollIdSet, where a null cursor or one whose scrollId is 0 counts as having no
     * scroll position.
     */
    private ServerCursor serverCursor;
    private boolean archived;
    private boolean badRequest;
    private boolean diagnosticSnapshot;
    private boolean errorOccured;
    private boolean firstInChain;
    private boolean hasDeepDiveData;
    private boolean needExitCalls;
    private boolean needProps;
    private boolean needSnaphotData;
    private boolean preserveAsyncEndExits;
    private long executionTimeInMilis;
    private long startingRequestId;
    private long endRequestId;
    /**
     * No method in this class reads or bounds it, so any int, including zero or a negative value,
     * is stored as given.
     */
    private int maxRows;

    /**
     * Leaves every reference field null, every flag false and every number 0, so on a bare
     * instance all three derived checks return false.
     */
    public RequestSegmentDataFilter() {
    }

    public TimeRangeSpecifier getRangeSpecifier() {
        return rangeSpecifier;
    }

    public void setRangeSpecifier(TimeRangeSpecifier rangeSpecifier) {
        this.rangeSpecifier = rangeSpecifier;
    }

    /**
     * Returns the stored array itself rather than a copy, as every array getter in this class
     * does.
     */
    public long[] getApplicationIds() {
        return applicationIds;
    }

    public void setApplicationIds(long[] applicationIds) {
        this.applicationIds = applicationIds;
    }

    public long[] getApplicationComponentIds() {
        return applicationComponentIds;
    }

    public void setApplicationComponentIds(long[] applicationComponentIds) {
        this.applicationComponentIds = applicationComponentIds;
    }

    public long[] getApplicationComponentNodeIds() {
        return applicationComponentNodeIds;
    }

    public void setApplicationComponentNodeIds(long[] applicationComponentNodeIds) {
        this.applicationComponentNodeIds = applicationComponentNodeIds;
    }

    public long[] getBusinessTransactionIds() {
        return businessTransactionIds;
    }

    public void setBusinessTransactionIds(long[] businessTransactionIds) {
        this.businessTransactionIds = businessTransactionIds;
    }

    public String[] getGuids() {
        return guids;
    }

    public long[] getReqIds() {
        return reqIds;
    }

    public void setReqIds(long[] reqIds) {
        this.reqIds = reqIds;
    }

    public long[] getErrorIDs() {
        return errorIDs;
    }

    public void setErrorIDs(long[] errorIDs) {
        this.errorIDs = errorIDs;
    }

    public long[] getSepIds() {
        return sepIds;
    }

    public void setSepIds(long[] sepIds) {
        this.sepIds = sepIds;
    }

    public String[] getUserExperience() {
        return userExperience;
    }

    public void setUserExperience(String[] userExperience) {
        this.userExperience = userExperience;
    }

    public String[] getDeepDivePolicy() {
        return deepDivePolicy;
    }

    public void setDeepDivePolicy(String[] deepDivePolicy) {
        this.deepDivePolicy = deepDivePolicy;
    }

    public String[] getDiagnosticSessionGuid() {
        return diagnosticSessionGuid;
    }

    public void setDiagnosticSessionGuid(String[] diagnosticSessionGuid) {
        this.diagnosticSessionGuid = diagnosticSessionGuid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUserPrincipalId() {
        return userPrincipalId;
    }

    public void setUserPrincipalId(String userPrincipalId) {
        this.userPrincipalId = userPrincipalId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public RSDDataCollectorFilter getDataCollectorFilter() {
        return dataCollectorFilter;
    }

    public void setDataCollectorFilter(RSDDataCollectorFilter dataCollectorFilter) {
        this.dataCollectorFilter = dataCollectorFilter;
    }

    public ServerCursor getServerCursor() {
        return serverCursor;
    }

    public void setServerCursor(ServerCursor serverCursor) {
        this.serverCursor = serverCursor;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public boolean isBadRequest() {
        return badRequest;
    }

    public void setBadRequest(boolean badRequest) {
        this.badRequest = badRequest;
    }

    public boolean isDiagnosticSnapshot() {
        return diagnosticSnapshot;
    }

    public void setDiagnosticSnapshot(boolean diagnosticSnapshot) {
        this.diagnosticSnapshot = diagnosticSnapshot;
    }

    public boolean isErrorOccured() {
        return errorOccured;
    }

    public void setErrorOccured(boolean errorOccured) {
        this.errorOccured = errorOccured;
    }

    public boolean isFirstInChain() {
        return firstInChain;
    }

    public void setFirstInChain(boolean firstInChain) {
        this.firstInChain = firstInChain;
    }

    public boolean isHasDeepDiveData() {
        return hasDeepDiveData;
    }

    public void setHasDeepDiveData(boolean hasDeepDiveData) {
        this.hasDeepDiveData = hasDeepDiveData;
    }

    public boolean isNeedExitCalls() {
        return needExitCalls;
    }

    public void setNeedExitCalls(boolean needExitCalls) {
        this.needExitCalls = needExitCalls;
    }

    public boolean isNeedProps() {
        return needProps;
    }

    public void setNeedProps(boolean needProps) {
        this.needProps = needProps;
    }

    public boolean isNeedSnaphotData() {
        return needSnaphotData;
    }

    public void setNeedSnaphotData(boolean needSnaphotData) {
        this.needSnaphotData = needSnaphotData;
    }

    public boolean isPreserveAsyncEndExits() {
        return preserveAsyncEndExits;
    }

    public void setPreserveAsyncEndExits(boolean preserveAsyncEndExits) {
        this.preserveAsyncEndExits = preserveAsyncEndExits;
    }

    public long getExecutionTimeInMilis() {
        return executionTimeInMilis;
    }

    public void setExecutionTimeInMilis(long executionTimeInMilis) {
        this.executionTimeInMilis = executionTimeInMilis;
    }

    public long getStartingRequestId() {
        return startingRequestId;
    }

    public void setStartingRequestId(long startingRequestId) {
        this.startingRequestId = startingRequestId;
    }

    public long getEndRequestId() {
        return endRequestId;
    }

    public void setEndRequestId(long endRequestId) {
        this.endRequestId = endRequestId;
    }

    public int getMaxRows() {
        return maxRows;
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    /**
     * Selects the segments that continue the request with the given GUID in the given node's
     * application within the given time range.
     */
    public static RequestSegmentDataFilter getFilterForParentGUID(String parentGUID, long applicationId, TimeRangeSpecifier rangeSpecifier) {
        RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
        // The varargs setter wraps the single GUID in a one-element array, so even a null
        // parentGUID leaves guids non-empty and makes hasNonCacheableItems return true.
        filter.setGuids(parentGUID);
        filter.setApplicationIds(new long[] { applicationId });
        filter.setRangeSpecifier(rangeSpecifier);
        // A new instance already holds false here, so the returned filter carries firstInChain
        // false either way.
        filter.setFirstInChain(false);
        return filter;
    }

    /**
     * Because it is varargs, setGuids("a", "b") stores {"a", "b"}, setGuids() stores an empty
     * array that hasNonCacheableItems ignores, and setGuids((String[]) null) stores null.
     */
    public void setGuids(String... guids) {
        this.guids = guids;
    }

    /**
     * JsonIgnore keeps Jackson from writing this derived value out as a property.
     */
    @JsonIgnore
    public boolean isRsdScrollIdSet() {
        // Only a strictly positive scroll id counts: a fresh ServerCursor has scrollId 0 and gives
        // false, scrollId 7 gives true, and a negative id gives false.
        return serverCursor != null && serverCursor.getScrollId() > 0;
    }

    /**
     * True when the filter needs the request properties to be read.
     */
    public boolean hasProps() {
        // Empty arrays count as absent, so needProps false, no collector filter, errorIDs {} and
        // sepIds null give false, while errorIDs {42} alone gives true.
        return needProps || dataCollectorFilter != null || (errorIDs != null && errorIDs.length > 0)
                || (sepIds != null && sepIds.length > 0);
    }

    /**
     * True when the filter asks for something the request cache does not hold.
     */
    public boolean hasNonCacheableItems() {
        // Each test returns true on its own, so the order only decides which test ends the call
        // and never changes the result.
        if (archived) {
            return true;
        }
        if (guids != null && guids.length > 0) {
            return true;
        }
        // Only null is tested for these four fields, so a zero-length diagnosticSessionGuid array
        // still returns true, unlike guids, errorIDs and sepIds, where an empty array is ignored.
        if (diagnosticSessionGuid != null || sessionId != null || userPrincipalId != null || url != null) {
            return true;
        }
        // These three tests repeat those in hasProps, so whenever hasProps is true because of
        // them, this is true as well; needProps alone makes hasProps true but not this.
        return dataCollectorFilter != null || (errorIDs != null && errorIDs.length > 0)
                || (sepIds != null && sepIds.length > 0);
    }
}
