/*
 * Holds one step of a call path: an identifier plus an optional exit call and an optional thread
 * task. toString and equals read the fields null-safely, and hashCode always throws, so instances
 * suit lists and equality checks but not hash-based collections.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A component of a {@link com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTCallPath} holding either an entry point, an exit point, or an
 * uninstrumented code path (a transaction triggered thread operation) that can be used to navigate a call graph.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BTCallPathComponent {

    private TransactionFlowItemIdentifier identifier;
    private BTCallPathExitCall callPathExitCall;
    private BTCallPathThreadTask callPathThreadTask;

    public TransactionFlowItemIdentifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(TransactionFlowItemIdentifier identifier) {
        this.identifier = identifier;
    }

    public BTCallPathExitCall getCallPathExitCall() {
        return callPathExitCall;
    }

    public void setCallPathExitCall(BTCallPathExitCall callPathExitCall) {
        this.callPathExitCall = callPathExitCall;
    }

    public BTCallPathThreadTask getCallPathThreadTask() {
        return callPathThreadTask;
    }

    public void setCallPathThreadTask(BTCallPathThreadTask callPathThreadTask) {
        this.callPathThreadTask = callPathThreadTask;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(identifier);
        // The exit call wins over the thread task: with identifier X and exit call Y the text is
        // X->Y even if a thread task is set, and with neither set it is just X, or null when the
        // identifier is null.
        if (callPathExitCall != null) {
            builder.append("->");
            builder.append(callPathExitCall);
        } else if (callPathThreadTask != null) {
            builder.append("->");
            builder.append(callPathThreadTask);
        }
        return builder.toString();
    }

    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof BTCallPathComponent)) return false;
        BTCallPathComponent callPath = (BTCallPathComponent) obj;
        // Each field matches when both sides are null or the left one's equals accepts the right,
        // so two empty components are equal.
        return (identifier == null ? callPath.identifier == null : identifier.equals(callPath.identifier)) &&
                (callPathExitCall == null ? callPath.callPathExitCall == null : callPathExitCall.equals(callPath.callPathExitCall)) &&
                (callPathThreadTask == null ? callPath.callPathThreadTask == null : callPathThreadTask.equals(callPath.callPathThreadTask));
    }

    public int hashCode() {

        // Always throws, so putting a component in a HashSet or using it as a HashMap key fails at
        // the first hash.
        throw new RuntimeException("BTCallPathComponent hashCode not implemented");
    }
}
