/*
 * Wraps a list of metric items as a JSON payload, ignoring unknown fields on read.
 */
package com.appdynamics.eum.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The JSON payload for multiple metric items.
 * <ul>
 * <li>Media Type: application/vnd.appd.eum.metric.items</li>
 * </ul>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EUMMetricItems {

    public static final String MEDIA_TYPE = "application/vnd.appd.eum.metric.items";
    public static final String MEDIA_TYPE_JSON = "application/vnd.appd.eum.metric.items+json";

    //version 2.0
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST = "application/vnd.appd.eum.metric.items+json;v=2.0";

    public List<EUMMetricItem> metricItems;

    /**
     * The list is stored by reference, and null is accepted, so metricItems may be null after this
     * call.
     */
    public EUMMetricItems withMetricItems(List<EUMMetricItem> items) {
        this.metricItems = items;
        return this;
    }

    @Override
    public String toString() {
        return "EUMMetricItems{" +
                "metricItems=" + metricItems +
                '\'' +
                '}';
    }
}
