/*
 * Carries a call graph as a compressed byte array next to an int length. The class only stores
 * both; nothing here decompresses the bytes or checks that the length matches them.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Compressed call graph of a process snapshot.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ProcessCallGraphData implements Serializable {
    private static final long serialVersionUID = 1L;

    private byte[] compressedData;
    private int originalLength;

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
