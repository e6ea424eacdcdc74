/*
 * Describes one synthetic screenshot by hash, MIME type, label, timestamp and screenshot type,
 * exposed through getters only. Browser records list these, and a session record holds one as its
 * result screenshot.
 */
package com.appdynamics.eumanalytics.search.dto;

import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMSyntheticScreenshotType;

import java.io.Serializable;

public class SyntheticScreenshotMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    private String hash;
    private String mimeType;
    private String label;
    private long timestamp;
    private EUMSyntheticScreenshotType type;

    public String getHash() {
        return hash;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getLabel() {
        return label;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public EUMSyntheticScreenshotType getType() {
        return type;
    }
}
