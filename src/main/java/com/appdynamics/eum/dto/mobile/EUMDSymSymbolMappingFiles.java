/*
 * Wraps a list of dSYM mapping file entries for JSON exchange. withFiles stores the caller's list
 * by reference, and toString prints each entry through its own toString.
 */
package com.appdynamics.eum.dto.mobile;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EUMDSymSymbolMappingFiles {
    /**
     * The media type reads application/vnd.appd.eum.symbol.dsyms+json;v=2.0, which is the plural
     * form of the single-file type.
     */
    public static final String MEDIA_TYPE = "application/vnd.appd.eum.symbol.dsyms";
    public static final String MEDIA_TYPE_JSON = MEDIA_TYPE + "+json";
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST = MEDIA_TYPE_JSON + ";v=2.0";

    public List<EUMDSymSymbolMappingFile> dSymFiles;

    public EUMDSymSymbolMappingFiles withFiles(List<EUMDSymSymbolMappingFile> files) {
        this.dSymFiles = files;
        return this;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("EUMDSymSymbolMappingFiles{");
        sb.append("dSymFiles=").append(dSymFiles);
        sb.append('}');
        return sb.toString();
    }
}
