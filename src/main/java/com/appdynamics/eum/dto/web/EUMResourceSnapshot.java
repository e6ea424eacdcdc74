/*
 * Jackson-mapped DTO carrying one resource snapshot as text, with media type constants for version
 * 2.0 and a fluent setter; unknown JSON properties are ignored on read.
 */
package com.appdynamics.eum.dto.web;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EUMResourceSnapshot {
    public static final String MEDIA_TYPE = "application/vnd.appd.eum.res.snap";
    public static final String MEDIA_TYPE_JSON = MEDIA_TYPE + "+json";
    /**
     * Appends ";v=2.0" to MEDIA_TYPE_JSON, so the value is the +json media type with a version
     * parameter.
     */
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST = MEDIA_TYPE_JSON + ";v=2.0";

    public String               resourceSnapshotText;

    public EUMResourceSnapshot() {
    }

    public EUMResourceSnapshot withResourceSnapshotText(String resourceSnapshotText) {
        this.resourceSnapshotText = resourceSnapshotText;
        return this;
    }

    @Override
    public String toString() {
        return "EUMResourceSnapshot{" +
                        "resourceSnapshotTest='" + resourceSnapshotText + '\'' +
                        "}";
    }

}
