/*
 * Wraps a list of NDK symbol file entries under the JSON property ndkSymFiles, with plural
 * media-type constants derived the same way as in the single-entry class.
 */
package com.appdynamics.eum.dto.mobile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties( ignoreUnknown = true )
public class EUMNDKSymbolMappingFiles {
    public static final String MEDIA_TYPE =
            "application/vnd.appd.eum.symbol.ndksyms";
    public static final String MEDIA_TYPE_JSON =
            MEDIA_TYPE + "+json";
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST =
            MEDIA_TYPE_JSON + ";v=2.0";
    public List<EUMNDKSymbolMappingFile> ndkSymFiles;

    /**
     * Keeps the caller's list reference, not a copy, so later changes to that list show through;
     * null is stored as is.
     */
    public EUMNDKSymbolMappingFiles withFiles(List<EUMNDKSymbolMappingFile> files) {
        ndkSymFiles = files;
        return this;
    }

    @Override
    public String toString() {
        return "EUMNDKSymbolMappingFiles{" +
                "ndkSymFiles=" + ndkSymFiles +
                '}';
    }
}
