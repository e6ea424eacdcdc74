/*
 * Holds one resource's timing entry: a set of long timing values (redirect, fetch, domain lookup,
 * connect, SSL, request and response), identity strings, an HTTP status, request and response
 * header arrays, a size, trigger fields and an array of EUMCloudEventBTData records. Almost every
 * field has only a getter; resourceType is the one value that can be changed through this class
 * after the object exists.
 */
package com.appdynamics.eumcloud.browserevent.dto;

import java.io.Serializable;

public class EUMCloudEventResTimeResource implements Serializable {

    /**
     * The fixed serialVersionUID keeps Java serialization accepting older streams after compatible
     * field changes; a field missing from the stream is left at its default value.
     */
    private static final long serialVersionUID = 1L;

    private long redirectEnd;
    private long fetchStart;
    private long domainLookupStart;
    private long domainLookupEnd;
    private long connectStart;
    private long connectEnd;
    private long requestStart;
    private long offsetBase;
    /**
     * Unlike the primitive timing fields, duration is a boxed Long, so it can be null when no
     * duration is present, while a primitive field reads 0 when never set. Unboxing a null
     * duration into a long throws a NullPointerException.
     */
    private Long duration;
    private String resourceType;
    private String domain;
    private String name;
    private String url;
    /**
     * A primitive int, so an unset status reads as 0 and cannot be told apart from a stored 0.
     */
    private int httpStatus;
    private String domainGroup;
    private String serverIp;
    /**
     * The header arrays default to null, not to empty arrays, so code that loops over them must
     * check for null first.
     */
    private EUMCloudEventResTimeHeader[] requestHeaders;
    private EUMCloudEventResTimeHeader[] responseHeaders;
    /**
     * Boxed like duration, so a null size is distinct from a size of 0 bytes.
     */
    private Long contentSizeBytes;
    private String triggeredStatus;
    private boolean ignoreTriggerStatus;
    private EUMCloudEventBTData[] eumCloudEventBTDataArray;
    private String clientGUID;
    private long sslStart;
    private long responseStart;
    private long responseEnd;
    private long redirectStart;

    public long getRedirectEnd() {
        return redirectEnd;
    }

    public long getFetchStart() {
        return fetchStart;
    }

    public long getDomainLookupStart() {
        return domainLookupStart;
    }

    public long getDomainLookupEnd() {
        return domainLookupEnd;
    }

    public long getConnectStart() {
        return connectStart;
    }

    public long getConnectEnd() {
        return connectEnd;
    }

    public long getRequestStart() {
        return requestStart;
    }

    public long getOffsetBase() {
        return offsetBase;
    }

    public Long getDuration() {
        return duration;
    }

    public String getResourceType() {
        return resourceType;
    }

    /**
     * This is the only setter in the class, so resourceType is the one field a caller can relabel
     * on an existing entry.
     */
    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getDomain() {
        return domain;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public String getDomainGroup() {
        return domainGroup;
    }

    public String getServerIp() {
        return serverIp;
    }

    /**
     * Returns the stored array itself rather than a copy, so a caller that changes its elements
     * also changes this entry.
     */
    public EUMCloudEventResTimeHeader[] getRequestHeaders() {
        return requestHeaders;
    }

    public EUMCloudEventResTimeHeader[] getResponseHeaders() {
        return responseHeaders;
    }

    public Long getContentSizeBytes() {
        return contentSizeBytes;
    }

    public String getTriggeredStatus() {
        return triggeredStatus;
    }

    public boolean isIgnoreTriggerStatus() {
        return ignoreTriggerStatus;
    }

    public EUMCloudEventBTData[] getEumCloudEventBTDataArray() {
        return eumCloudEventBTDataArray;
    }

    public String getClientGUID() {
        return clientGUID;
    }

    public long getSslStart() {
        return sslStart;
    }

    public long getResponseStart() {
        return responseStart;
    }

    public long getResponseEnd() {
        return responseEnd;
    }

    public long getRedirectStart() {
        return redirectStart;
    }
}
