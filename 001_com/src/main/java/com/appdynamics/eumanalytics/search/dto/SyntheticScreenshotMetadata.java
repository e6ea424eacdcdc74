package com.appdynamics.eumanalytics.search.dto;

import java.io.Serializable;

public class SyntheticScreenshotMetadata implements Serializable {

    private static final long serialVersionUID = 1L;

    private String hash;
    private String mimeType;
    private String label;
    private long timestamp;
    private Object type;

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

    public Object getType() {
        return type;
    }
}
