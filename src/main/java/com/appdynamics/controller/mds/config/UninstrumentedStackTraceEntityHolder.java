/*
 * Counts how often each distinct call graph shows up in uninstrumented-traffic discovery results.
 * processResponse wraps each call graph in a fresh counter and hands it to processContainer.
 * processContainer finds the stored counter equal to it, or stores it, then bumps its load and
 * timestamp. Once the cap on distinct entries is reached, every further unseen call graph adds to
 * one shared "Other Traffic" counter instead. The map and overflow counter are shared state that
 * only the synchronized public methods touch; clear resets both.
 */
package com.appdynamics.controller.mds.config;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallElement;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallGraph;
import com.fenvetra.ee.controller.api.dto.transientoperations.UninstrumentedTrafficDiscoveryCounter;
import com.fenvetra.ee.controller.api.dto.transientoperations.UninstrumentedTrafficDiscoveryResult;

import java.util.HashMap;

/**
 * The uninstrumented traffic entity holder uses a lock to process responses synchronously.
 *
 * New call stacks are checked for uniqueness by doing a HashMap lookup using hashCode + equals of
 * UninstrumentedTrafficDiscoveryCounter.
 */
public class UninstrumentedStackTraceEntityHolder {

    /**
     * The cap is checked before the overflow counter is added, and the overflow counter also goes
     * into the map, so the map can reach 100 entries.
     */
    protected static final int MAX_UNIQUE_SAMPLES = 99;

    public static final String OTHER_TRAFFIC = "Other Traffic";

    /**
     * Key and value are the same instance, so a lookup with a new equal counter returns the stored
     * one whose counts accumulate.
     */
    private HashMap<UninstrumentedTrafficDiscoveryCounter, UninstrumentedTrafficDiscoveryCounter> uniqueCallStacks = new HashMap<>();
    // Will be null unless overflow happened.
    private UninstrumentedTrafficDiscoveryCounter overflowCounter;

    /**
     * A null result or a null call graph list is ignored without touching the counts.
     */
    public synchronized void processResponse(UninstrumentedTrafficDiscoveryResult callGraphs, long timestamp) {
        if (callGraphs != null && callGraphs.getCallGraph() != null) {
            for (CallGraph callGraph : callGraphs.getCallGraph()) {
                UninstrumentedTrafficDiscoveryCounter newStackTrace = new UninstrumentedTrafficDiscoveryCounter();
                newStackTrace.setCallGraph(callGraph);
                processContainer(newStackTrace, timestamp);
            }
        }
    }

    private void processContainer(UninstrumentedTrafficDiscoveryCounter newCounter, long timestamp) {

        // The candidate counter is only a lookup key here; when a match exists, the candidate is
        // discarded and the stored counter is updated.
        UninstrumentedTrafficDiscoveryCounter counter = uniqueCallStacks.get(newCounter);

        // New unique stack trace observed
        if (counter == null) {
            // Example: with 98 entries a new call graph is stored, making 99; the next unseen call
            // graph fails this check and goes to the overflow counter.
            if (uniqueCallStacks.size() < MAX_UNIQUE_SAMPLES) {
                uniqueCallStacks.put(newCounter, newCounter);
                counter = newCounter;
            }

            // Hit max capacity of stacks to store. Overflow will push stats of unique stack traces that
            // we wouldn't normally include
            else {
                // The overflow counter is created lazily on the first overflow and reused
                // afterwards, so all overflowed traffic sums into one entry.
                UninstrumentedTrafficDiscoveryCounter overflowCounter = this.overflowCounter;
                if (overflowCounter == null) {
                    UninstrumentedTrafficDiscoveryCounter newOverflowCounter = createOverflowCounter();
                    uniqueCallStacks.put(newOverflowCounter, newOverflowCounter);
                    this.overflowCounter = newOverflowCounter;
                    counter = newOverflowCounter;
                } else {
                    counter = overflowCounter;
                }
            }
        }

        // Update counts
        counter.incrementLoad();
        // The timestamp is overwritten with the value passed in, not compared, so an older
        // timestamp arriving later replaces a newer one.
        counter.setLastUpdated(timestamp);
    }

    private UninstrumentedTrafficDiscoveryCounter createOverflowCounter() {
        UninstrumentedTrafficDiscoveryCounter counter = new UninstrumentedTrafficDiscoveryCounter();
        CallGraph callGraph = new CallGraph();
        CallElement callElement = new CallElement();
        callElement.setClassName(OTHER_TRAFFIC);
        // The method name is set to an empty string, so the root call element carries only the
        // class name "Other Traffic".
        callElement.setMethodName("");
        callGraph.setRoot(callElement);
        counter.setCallGraph(callGraph);
        return counter;
    }

    public synchronized UninstrumentedTrafficDiscoveryCounter[] toEntity() {
        // Returns a new array of the stored counters, including the overflow counter if one
        // exists; the order follows the HashMap and is not fixed.
        return uniqueCallStacks.keySet().toArray(new UninstrumentedTrafficDiscoveryCounter[uniqueCallStacks.size()]);
    }

    public synchronized void clear() {
        // Resetting overflowCounter along with the map makes the next overflow create a fresh
        // counter rather than reuse one that is no longer stored.
        uniqueCallStacks.clear();
        overflowCounter = null;
    }
}
