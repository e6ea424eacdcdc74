/*
 * Wraps a list of event data items as a JSON payload, ignoring unknown fields on read.
 */
package com.appdynamics.eum.dto;

import com.appdynamics.eumcloud.event.dto.EUMCloudEventDataItem;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The JSON payload for Events Items
 * <ul>
 * <li>Media Type: application/vnd.appd.eum.event.items</li>
 * </ul>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EUMEventItems {

    public static final String MEDIA_TYPE = "application/vnd.appd.eum.event.items";
    public static final String MEDIA_TYPE_JSON = "application/vnd.appd.eum.event.items+json";
    /**
     * Only the 2.0 versioned media type is declared here.
     */
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST = "application/vnd.appd.eum.event.items+json;v=2.0";

    public List<EUMCloudEventDataItem> eventItems;

    /**
     * The list is stored by reference, so later changes the caller makes to it show up in this
     * payload.
     */
    public EUMEventItems withEventItems(List<EUMCloudEventDataItem> eventItems) {
        this.eventItems = eventItems;
        return this;
    }

    @Override
    public String toString() {
        return "EUMEventItems{" +
                "eventItems=" + eventItems +
                '}';
    }
}
