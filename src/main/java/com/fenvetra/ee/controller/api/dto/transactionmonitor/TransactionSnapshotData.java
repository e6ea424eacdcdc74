/*
 * Holds the call graph and caller stack of a snapshot, along with a compressed form, a flag and
 * the length before compression. No code here compresses or expands anything, and nothing ties the
 * flag to whether compressedData or callGraph is set, so callers must keep them consistent.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Call graph data of a transaction snapshot, held compressed until read.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class TransactionSnapshotData implements Serializable {
    private static final long serialVersionUID = 1L;

    private CallGraph callGraph;
    private String callerStack;
    private boolean compressed;
    private byte[] compressedData;
    /**
     * Stored as given; this class never compares it with compressedData.length.
     */
    private int originalLength;

    public CallGraph getCallGraph() {
        return callGraph;
    }

    public void setCallGraph(CallGraph callGraph) {
        this.callGraph = callGraph;
    }

    public String getCallerStack() {
        return callerStack;
    }

    public void setCallerStack(String callerStack) {
        this.callerStack = callerStack;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public byte[] getCompressedData() {
        return compressedData;
    }

    public void setCompressedData(byte[] compressedData) {
        this.compressedData = compressedData;
    }

    public int getOriginalLength() {
        return originalLength;
    }

    public void setOriginalLength(int originalLength) {
        this.originalLength = originalLength;
    }

}
