/*
 * Holds one synthetic browser measurement as read-only fields: the measurement id, event time and
 * index, page URL, page error text, code and detail, and screenshot metadata. No constructor or
 * setter here assigns them, so each keeps its Java default (null or 0) unless filled by
 * deserialization or other means.
 */
package com.appdynamics.eumanalytics.search.dto;

import java.util.List;

public class SyntheticBrowserRecord extends BrowserRecordBase {

    private static final long serialVersionUID = 1L;

    private String synthMeasurementId;
    private long timestamp;
    private long eventIndex;
    /**
     * Null until assigned by other means.
     */
    private List<SyntheticScreenshotMetadata> screenshots;
    private String pageUrl;
    private String pageError;
    private String pageErrorCode;
    private String pageErrorDetail;

    public String getSynthMeasurementId() {
        return synthMeasurementId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getEventIndex() {
        return eventIndex;
    }

    public List<SyntheticScreenshotMetadata> getScreenshots() {
        return screenshots;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getPageError() {
        return pageError;
    }

    public String getPageErrorCode() {
        return pageErrorCode;
    }

    public String getPageErrorDetail() {
        return pageErrorDetail;
    }
}
