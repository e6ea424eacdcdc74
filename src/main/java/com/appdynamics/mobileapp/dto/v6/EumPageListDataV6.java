/*
 * Copies one row of an EUM page list into a serializable form: a page's id, name and type, with
 * its request counts and timing figures. The static convert turns a whole array of rows into these
 * objects.
 */
package com.appdynamics.mobileapp.dto.v6;

import com.fenvetra.ee.controller.api.dto.ui.EUMPageListRowData;
import java.io.Serializable;

/**
 * One page of an EUM browser application, with its load and timing figures.
 */
public class EumPageListDataV6 implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * All figures are boxed Long, so a null in the source row stays null here instead of becoming
     * zero.
     */
    private Long addId;
    private String name;
    private String type;
    private Long requestPerMinute;
    private Long totalNumberOfEndUserRequests;
    private Long endUserResponseTime;
    private Long firstByteTime;
    private Long domReadyTime;
    private Long pageCompleteTime;

    public EumPageListDataV6() {
    }

    public EumPageListDataV6(EUMPageListRowData that) {
        // Reads the source row's fields directly rather than through getters; a null row throws a
        // NullPointerException here.
        this.addId = that.addId;
        this.name = that.name;
        this.type = that.type;
        this.requestPerMinute = that.requestPerMinute;
        this.totalNumberOfEndUserRequests = that.totalNumberOfEndUserRequests;
        this.endUserResponseTime = that.endUserResponseTime;
        this.firstByteTime = that.firstByteTime;
        this.domReadyTime = that.domReadyTime;
        this.pageCompleteTime = that.pageCompleteTime;
    }

    /**
     * @return the rows converted in order; null gives an empty array
     */
    public static EumPageListDataV6[] convert(EUMPageListRowData[] rows) {
        if (rows == null) {
            // Unlike MetricViewDataV5.convertArray, a null input gives an empty array, so callers
            // never get null back. Null rows still give null slots, so [r1, null] becomes [copy of
            // r1, null].
            return new EumPageListDataV6[0];
        }
        EumPageListDataV6[] result = new EumPageListDataV6[rows.length];
        for (int i = 0; i < rows.length; i++) {
            result[i] = rows[i] == null ? null : new EumPageListDataV6(rows[i]);
        }
        return result;
    }

    public Long getAddId() {
        return addId;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Long getRequestPerMinute() {
        return requestPerMinute;
    }

    public Long getTotalNumberOfEndUserRequests() {
        return totalNumberOfEndUserRequests;
    }

    public Long getEndUserResponseTime() {
        return endUserResponseTime;
    }

    public Long getFirstByteTime() {
        return firstByteTime;
    }

    public Long getDomReadyTime() {
        return domReadyTime;
    }

    public Long getPageCompleteTime() {
        return pageCompleteTime;
    }
}
