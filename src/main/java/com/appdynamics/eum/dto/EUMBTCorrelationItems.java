/*
 * Wraps a list of correlation items as one JSON payload. The list starts empty and mutable.
 * addABTInfo appends an item built from three strings and returns the holder for chaining, while
 * the setter replaces the list outright.
 */
package com.appdynamics.eum.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

/**
 * The JSON payload for multiple Business transaction correlation items.
 * <ul>
 * <li>Media Type: application/vnd.appd.eum.bt.correlation.items</li>
 * </ul>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EUMBTCorrelationItems {

    public static final String MEDIA_TYPE = "application/vnd.appd.eum.bt.correlation.items";
    public static final String MEDIA_TYPE_JSON_VERSION_1_0 = "application/vnd.appd.eum.bt.correlation.items+json;v=1.0";
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST = MEDIA_TYPE_JSON_VERSION_1_0;
    public static final String MEDIA_TYPE_JSON = "application/vnd.appd.eum.bt.correlation.items+json";


    /**
     * Appends without checking for duplicates, so the same three values added twice produce two
     * equal entries.
     */
    public EUMBTCorrelationItems addABTInfo(String cguid, String serverSnapshotCg, String serverSnapshotError) {
        eumBTCorrelationItemList.add(new EUMBTCorrelationItem(cguid, serverSnapshotCg, serverSnapshotError));
        return this;
    }

    @Valid
    public List<EUMBTCorrelationItem> eumBTCorrelationItemList = new ArrayList<EUMBTCorrelationItem>();

    public List<EUMBTCorrelationItem> getEUMBTCorrelationItemList() {
        return eumBTCorrelationItemList;
    }

    /**
     * The given list is stored by reference, and addABTInfo and toString call it directly, so it
     * must not be null.
     */
    public void setEUMBTCorrelationItemList(List<EUMBTCorrelationItem> btCorrelationItemList) {
        this.eumBTCorrelationItemList = btCorrelationItemList;
    }

    @Override
    public String toString() {
        // The size is printed first, so a log line shows the item count before the full list.
        return "EUMBTCorrelationItems{" +
                "totalItems=" + eumBTCorrelationItemList.size() +
                ", correlationItems=" + eumBTCorrelationItemList +
                "}";
    }
}
