/*
 * Counts load for one uninstrumented call path found during traffic discovery, holding its call
 * graph, identifying name/value properties, a hit count and the latest update time. Two counters
 * are equal when their call graphs match, by class and method name, along the chain of last
 * children from the root. Load, properties and timestamps are ignored. Both equals and hashCode
 * read callGraph, so it must be set before either is used.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallElement;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallGraph;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class UninstrumentedTrafficDiscoveryCounter implements SingularitySerializable {

    private static final long serialVersionUID = 1L;

    private CallGraph callGraph;

    /**
     * Starts at 0; incrementLoad adds one per call, while setLoad overwrites the count.
     */
    private int load = 0;

    private NameValuePair [] identifyingProperties;

    private long lastUpdated;

    public UninstrumentedTrafficDiscoveryCounter() {
    }

    public CallGraph getCallGraph() {
        return callGraph;
    }

    public void setCallGraph(CallGraph callGraph) {
        this.callGraph = callGraph;
    }

    public int getLoad() {
        return load;
    }

    public void setLoad(int load) {
        this.load = load;
    }

    public void incrementLoad(){
        load++;
    }

    public NameValuePair[] getIdentifyingProperties() {
        return identifyingProperties;
    }

    public void setIdentifyingProperties(NameValuePair[] identifyingProperties) {
        this.identifyingProperties = identifyingProperties;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UninstrumentedTrafficDiscoveryCounter that = (UninstrumentedTrafficDiscoveryCounter) o;

        // Load, identifying properties and lastUpdated are ignored here.
        return areCallElementTreesEquivalent(callGraph.getRoot(), that.callGraph.getRoot());
    }

    @Override
    public int hashCode() {

        // Only the root element feeds the hash, so counters that equals treats as equal, which
        // requires matching roots, also hash the same.
        CallElement currentElement = callGraph.getRoot();
        int result = 0;
        // The hash computation is capped at 100 iterations.
        for (int i = 0; i < 100; i++) {
            if (currentElement == null) {
                break;
            }

            result = 31 * result + calculateElementHash(currentElement);
        }

        return result;
    }

    private int calculateElementHash(CallElement e) {
        // Combines the hashes as 31 times the class name hash plus the method name hash; a null
        // element contributes 0, but both names must be non-null.
        return e == null ? 0 : 31 * e.getClassName().hashCode() + e.getMethodName().hashCode();
    }

    private boolean areCallElementTreesEquivalent(CallElement e1, CallElement e2) {

        // Walks both chains in step through getLastChild only, so other children are never
        // compared. Example: root A.run with last child B.call against root A.run with no
        // children. On the second step e1 is set and e2 is null, so the result is false. Two
        // chains that match at every step and end together give true.
        while (e1 != null || e2 != null) {
            if (e1 == null || e2 == null
                    || !(e1.getClassName().equals(e2.getClassName()))
                    || !(e1.getMethodName().equals(e2.getMethodName()))) {
                return false;
            }

            e1 = e1.getLastChild();
            e2 = e2.getLastChild();
        }

        return true;
    }

    public void setLastUpdated(long lastUpdated) {
        // Keeps the largest value seen: after 100, a call with 50 leaves 100. Because the field
        // starts at 0, zero or negative inputs are ignored.
        if (lastUpdated > this.lastUpdated) {
            this.lastUpdated = lastUpdated;
        }
    }

    public long getLastUpdated(){
        return lastUpdated;
    }
}
