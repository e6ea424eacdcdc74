/*
 * Serializable holder for a crash symbol file's type and bytes, set through chained setters.
 */
package com.appdynamics.eum.eventgrouper.dto;

import java.io.Serializable;

public class EUMCrashSymbolFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileType;
    private byte[] symbolFile;

    public EUMCrashSymbolFile withFileType(String fileType) {
        this.fileType = fileType;
        return this;
    }

    public EUMCrashSymbolFile withSymbolFile(byte[] symbolFile) {
        // Keeps the caller's array without copying it, so later writes to that array show here.
        this.symbolFile = symbolFile;
        return this;
    }
}
