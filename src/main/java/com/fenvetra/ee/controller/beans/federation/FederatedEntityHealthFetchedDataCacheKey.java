/*
 * Cache key for fetched federated entity health data, combining an app id, a set of local tier ids
 * and a time window. Equality tolerates small time shifts: two keys match when their app ids and
 * tier sets are equal and their start and end times differ by at most five minutes in total.
 */
package com.fenvetra.ee.controller.beans.federation;

import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

import java.util.Set;

public class FederatedEntityHealthFetchedDataCacheKey {

    private final long localIdForFederatedApp;
    private final Set<Long> localTierIdsConnectedToFederatedApp;
    private final long startTime;
    private final long endTime;

    FederatedEntityHealthFetchedDataCacheKey(long localIdForFederatedApp,
                                             Set<Long> localTierIdsConnectedToFederatedApp,
                                             long startTime, long endTime) {
        this.localIdForFederatedApp = localIdForFederatedApp;
        // The set is kept by reference, so changing it after the key is built changes the results
        // of equals and hashCode.
        this.localTierIdsConnectedToFederatedApp = localTierIdsConnectedToFederatedApp;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getLocalIdForFederatedApp() {
        return localIdForFederatedApp;
    }

    public Set<Long> getLocalTierIdsConnectedToFederatedApp() {
        return localTierIdsConnectedToFederatedApp;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FederatedEntityHealthFetchedDataCacheKey that = (FederatedEntityHealthFetchedDataCacheKey) o;

        if (localIdForFederatedApp != that.localIdForFederatedApp) return false;

        // check that the edges of the time windows together differ by no more than 5 minutes
        long differenceOnEdges = Math.abs(startTime - that.startTime) + Math.abs(endTime - that.endTime);
        // The limit is 5 * 60 * 1000 = 300000. For example, starts 120000 apart plus ends 120000
        // apart sum to 240000 and still match, while 200000 each sum to 400000 and do not.
        if (differenceOnEdges > 5 * 60 * 1000) return false;

        return localTierIdsConnectedToFederatedApp != null ?
                localTierIdsConnectedToFederatedApp.equals(that.localTierIdsConnectedToFederatedApp)
                : that.localTierIdsConnectedToFederatedApp == null;
    }

    @Override
    public int hashCode() {
        // The times are left out of the hash so that keys equal within the tolerance still share a
        // hash code, as the equals/hashCode contract requires.
        int result = (int) (localIdForFederatedApp ^ (localIdForFederatedApp >>> 32));
        result = 31 * result + (localTierIdsConnectedToFederatedApp != null ? localTierIdsConnectedToFederatedApp.hashCode() : 0);
        return result;
    }

    static FederatedEntityHealthFetchedDataCacheKey
    buildCacheKey(long localIdForFederatedApp, Set<Long> localTierIdsConnectedToFederatedApp,
                  TimeRangeSpecifier timeRangeSpecifier) {
        // getTime() turns the range's start and end into the long values stored in the key.
        TimeRange timeRange = timeRangeSpecifier.readTimeRangeWithoutMutate();

        return new FederatedEntityHealthFetchedDataCacheKey(localIdForFederatedApp,
                localTierIdsConnectedToFederatedApp, timeRange.getStartTime().getTime(),
                timeRange.getEndTime().getTime());
    }
}
