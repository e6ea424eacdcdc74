/*
 * Serializable file-collection settings: a path, a grok pattern for the path, a start-at-end flag
 * and a list of glob patterns.
 */
package com.appdynamics.analytics.log.shared.dto;

import java.io.Serializable;
import java.util.List;

public class FileConfigurationDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to false.
     */
    private boolean startAtEnd;
    private String pathExtractedFieldsGrok;
    private String path;
    private List<String> blacklistGlob;

    public void setStartAtEnd(boolean startAtEnd) {
        this.startAtEnd = startAtEnd;
    }

    public void setPathExtractedFieldsGrok(String pathExtractedFieldsGrok) {
        this.pathExtractedFieldsGrok = pathExtractedFieldsGrok;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setBlacklistGlob(List<String> blacklistGlob) {
        this.blacklistGlob = blacklistGlob;
    }

    /**
     * Only path and the grok pattern have getters; the flag and the glob list can be set but are
     * not read back through this class.
     */
    public String getPath() {
        return path;
    }

    public String getPathExtractedFieldsGrok() {
        return pathExtractedFieldsGrok;
    }
}
