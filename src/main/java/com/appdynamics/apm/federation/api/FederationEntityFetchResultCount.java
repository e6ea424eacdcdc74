/*
 * Accumulates the counters of one fetch run in AtomicIntegers, so parallel workers can add to them
 * without locks.
 */
package com.appdynamics.apm.federation.api;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts of one run that fetches the status of federated entities from friend controllers. The
 * counters may be updated by several fetching threads at once.
 */
public class FederationEntityFetchResultCount {

    private final AtomicInteger noOfEntityStatusesFetched = new AtomicInteger();
    private final AtomicInteger noOfLocationsConnectedWithSuccess = new AtomicInteger();
    private final AtomicInteger noOfLocationsConnectedWithFailure = new AtomicInteger();
    private final AtomicInteger noOfFriendConfigDeleted = new AtomicInteger();

    /**
     * Reads the current value without resetting it, so a read while workers still run sees a
     * partial total.
     */
    public int getNoOfEntityStatusesFetched() {
        return noOfEntityStatusesFetched.get();
    }

    public int getNoOfLocationsConnectedWithSuccess() {
        return noOfLocationsConnectedWithSuccess.get();
    }

    public int getNoOfLocationsConnectedWithFailure() {
        return noOfLocationsConnectedWithFailure.get();
    }

    /**
     * Adds the count in one atomic step; a negative count lowers the total, and a sum past
     * Integer.MAX_VALUE wraps to a negative number.
     */
    public void noOfEntityStatusesFetchedIncrementBy(int count) {
        noOfEntityStatusesFetched.addAndGet(count);
    }

    public void noOfLocationsConnectedWithSuccessIncrement() {
        noOfLocationsConnectedWithSuccess.incrementAndGet();
    }

    /**
     * The bulk form adds a batch total in one call, e.g. incrementBy(3) gives the same total as
     * three calls to noOfLocationsConnectedWithSuccessIncrement.
     */
    public void noOfLocationsConnectedWithSuccessIncrementBy(int count) {
        noOfLocationsConnectedWithSuccess.addAndGet(count);
    }

    public void noOfLocationsConnectedWithFailureIncrement() {
        noOfLocationsConnectedWithFailure.incrementAndGet();
    }

    public void noOfFriendConfigDeletedIncrementBy(int count) {
        noOfFriendConfigDeleted.addAndGet(count);
    }
}
