/*
 * Carries an uploaded symbol file as raw bytes together with its file type, as a Jackson data
 * object exchanged under the media type ending +json;v=2.0.
 */
package com.appdynamics.eum.dto.mobile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

import org.hibernate.validator.constraints.NotEmpty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EUMCrashSymbolFile {
    public static final String MEDIA_TYPE = "application/vnd.appd.eum.crash.symbol.file";
    public static final String MEDIA_TYPE_JSON = EUMCrashSymbolFile.MEDIA_TYPE + "+json";
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST = MEDIA_TYPE_JSON + ";v=2.0";

    public String fileType;

    /**
     * Hibernate Validator fails a null or zero-length array here once the object is validated.
     */
    @NotEmpty
    public byte[] symbolFile;

    public EUMCrashSymbolFile() {
    }

    public EUMCrashSymbolFile withFileType(String fileType) {
        this.fileType = fileType;
        return this;
    }

    /**
     * Arrays.copyOf takes a full-length copy, so the caller may reuse its buffer afterwards. A
     * null argument throws NullPointerException at file.length.
     */
    public EUMCrashSymbolFile withSymbolFile(byte[] file) {
        this.symbolFile = Arrays.copyOf(file, file.length);
        return this;
    }

    /**
     * Shows the byte count rather than the bytes; if no file has been set, the size prints as
     * null.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("EUMCrashSymbolFile{");
        sb.append("fileType'").append(fileType).append('\'');
        sb.append(", symbolFileSize='").append(symbolFile == null ? null : symbolFile.length).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
