/*
 * Wraps a list of ProGuard mapping entries under the JSON property proguardFiles, with plural
 * media-type constants derived as in the single-entry class.
 */
package com.appdynamics.eum.dto.mobile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties( ignoreUnknown = true )
public class EUMProguardSymbolMappingFiles {
    public static final String MEDIA_TYPE =
            "application/vnd.appd.eum.symbol.proguards";
    public static final String MEDIA_TYPE_JSON =
            MEDIA_TYPE + "+json";
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST =
        	MEDIA_TYPE_JSON + ";v=2.0";
    public List<EUMProguardSymbolMappingFile> proguardFiles;

    /**
     * Keeps the caller's list reference rather than a copy; a null list is stored and prints as
     * null in toString.
     */
    public EUMProguardSymbolMappingFiles withFiles(List<EUMProguardSymbolMappingFile> files) {
        proguardFiles = files;
        return this;
    }

    @Override
    public String toString() {
        return "EUMProguardSymbolMappingFiles{" +
                "proguardFiles=" + proguardFiles +
                '}';
    }
}
