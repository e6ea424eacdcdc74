/*
 * Gathers the parameters of one query call: an array of ADQLRequest objects plus time range,
 * chunking, scrolling and access settings. Nearly all values are held as strings exactly as
 * received, with no parsing or validation here; only chunk, dashboardId and warRoom are typed.
 * Getters and setters are the class's only behaviour, and no field depends on another.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.adql.request;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ADQLQueryRESTParam {
    /**
     * The array is stored and returned as the same reference, without copying, so a change made
     * through either the caller's array or the getter's result shows up in both.
     */
    private ADQLRequest[] requests;
    /**
     * start and end are kept as strings; nothing here checks their format or that start comes
     * before end.
     */
    private String start;
    private String end;
    /**
     * chunk is a primitive boolean and defaults to false, while the string options below stay null
     * when not set.
     */
    private boolean chunk;
    private String mode;
    private String scrollId;
    /**
     * size, offset and limit are held as strings, so nothing here checks that they are numbers;
     * any parsing happens wherever they are read.
     */
    private String size;
    private String offset;
    private String limit;
    /**
     * The three chunk-tuning values are strings despite their Millis and Bytes suffixes, so any
     * conversion and range check happens outside this class.
     */
    private String chunkDelayMillis;
    private String chunkBreakDelayMillis;
    private String chunkBreakBytes;
    private String others;
    /**
     * emptyOnError is a string rather than a boolean, so the values it accepts are decided by
     * whatever reads it.
     */
    private String emptyOnError;
    private String token;
    /**
     * A primitive long that reads as 0 when never set, so 0 cannot be told apart from an absent
     * id.
     */
    private long dashboardId;
    private String warRoomToken;
    /**
     * Defaults to false and is stored separately from warRoomToken; nothing here ties one to the
     * other.
     */
    private boolean warRoom;

    public String getEmptyOnError() {
        return emptyOnError;
    }

    public void setEmptyOnError(String emptyOnError) {
        this.emptyOnError = emptyOnError;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public boolean isChunk() {
        return chunk;
    }

    public void setChunk(boolean chunk) {
        this.chunk = chunk;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public String getScrollId() {
        return scrollId;
    }

    public void setScrollId(String scrollId) {
        this.scrollId = scrollId;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getChunkBreakDelayMillis() {
        return chunkBreakDelayMillis;
    }

    public void setChunkBreakDelayMillis(String chunkBreakDelayMillis) {
        this.chunkBreakDelayMillis = chunkBreakDelayMillis;
    }

    public String getChunkBreakBytes() {
        return chunkBreakBytes;
    }

    public void setChunkBreakBytes(String chunkBreakBytes) {
        this.chunkBreakBytes = chunkBreakBytes;
    }

    public String getChunkDelayMillis() {
        return chunkDelayMillis;
    }

    public void setChunkDelayMillis(String chunkDelayMillis) {
        this.chunkDelayMillis = chunkDelayMillis;
    }

    public String getOthers() {
        return others;
    }

    public void setOthers(String others) {
        this.others = others;
    }

    public ADQLRequest[] getRequests() {
        return requests;
    }

    public void setRequests(ADQLRequest[] requests) {
        this.requests = requests;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getDashboardId() { return dashboardId; }

    public void setDashboardId(long dashboardId) { this.dashboardId = dashboardId; }

    public String getWarRoomToken() {
        return warRoomToken;
    }

    public void setWarRoomToken(String warRoomToken) {
        this.warRoomToken = warRoomToken;
    }

    public boolean isWarRoom() { return warRoom; }

    public void setWarRoom(boolean warRoom) { this.warRoom = warRoom;}
}
