/*
 * Screenshot metadata built fluently: each with* method assigns one field and returns this, so
 * calls chain, e.g. new
 * EUMSyntheticScreenshotMetadata().withLabel(label).withTimestamp(t).withUrl(url). Only getters
 * read the fields back, since there are no setters. Any field not given a with* call stays null,
 * or 0 for timestamp.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A screenshot of a synthetic session: its label, time offset, type and the URLs of the image and
 * its thumbnail. Built with the with* methods.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMSyntheticScreenshotMetadata {

    private String mimeType;
    private String label;
    /**
     * Primitive long, so a missing offset reads as 0; the class applies no unit.
     */
    private long timestamp;
    private String type;
    private String url;
    private String thumbnailUrl;

    /**
     * Returns the same instance rather than a copy, so later calls change a shared instance in
     * place.
     */
    public EUMSyntheticScreenshotMetadata withMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public EUMSyntheticScreenshotMetadata withLabel(String label) {
        this.label = label;
        return this;
    }

    public EUMSyntheticScreenshotMetadata withTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public EUMSyntheticScreenshotMetadata withType(String type) {
        this.type = type;
        return this;
    }

    public EUMSyntheticScreenshotMetadata withUrl(String url) {
        this.url = url;
        return this;
    }

    public EUMSyntheticScreenshotMetadata withThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
        return this;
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

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
