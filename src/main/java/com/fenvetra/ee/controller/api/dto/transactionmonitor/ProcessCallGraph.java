/*
 * Holds a process call graph: a root of type ProcCallElement, a total element count and a queue of
 * call elements. Only the root is typed as the process element; the queue holds the general
 * CallElement type. The queue is marked with Jackson's JsonIgnore on the field and both accessors,
 * so it never travels in JSON and is null after a graph is read from JSON until a caller sets it.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.util.collections.ILinkedList;

import java.io.Serializable;

/**
 * Call graph of a process snapshot.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ProcessCallGraph implements Serializable {
    private static final long serialVersionUID = 1L;

    private ProcCallElement root;
    private int totalElementCount;
    @JsonIgnore
    private ILinkedList<CallElement> callElementQueue;

    public ProcCallElement getRoot() {
        return root;
    }

    public void setRoot(ProcCallElement root) {
        this.root = root;
    }

    public int getTotalElementCount() {
        return totalElementCount;
    }

    public void setTotalElementCount(int totalElementCount) {
        this.totalElementCount = totalElementCount;
    }

    @JsonIgnore
    public ILinkedList<CallElement> getCallElementQueue() {
        return callElementQueue;
    }

    @JsonIgnore
    public void setCallElementQueue(ILinkedList<CallElement> callElementQueue) {
        this.callElementQueue = callElementQueue;
    }

}
