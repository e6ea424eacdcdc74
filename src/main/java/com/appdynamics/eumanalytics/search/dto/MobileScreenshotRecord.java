/*
 * Screen size, tile column count and tileHashes are public fields; eventId and clientTime are
 * private with getters. tileColumns is a primitive int and reads 0 when unset.
 */
package com.appdynamics.eumanalytics.search.dto;

public class MobileScreenshotRecord extends Record {

    private static final long serialVersionUID = 1L;

    public Integer screenWidth;
    public Integer screenHeight;
    public int tileColumns;
    public String[] tileHashes;

    private String eventId;
    private Long clientTime;

    public String getEventId() {
        return eventId;
    }

    public Long getClientTime() {
        return clientTime;
    }
}
