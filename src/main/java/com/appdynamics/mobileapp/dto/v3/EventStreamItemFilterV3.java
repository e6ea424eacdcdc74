package com.appdynamics.mobileapp.dto.v3;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The event stream filter as the mobile API receives it: the properties of the controller filter,
 * kept by name until they are converted.
 */
public class EventStreamItemFilterV3 implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    @JsonAnyGetter
    public Map<String, Object> getProperties() {
        return properties;
    }

    @JsonAnySetter
    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    /**
     * @return a controller filter with the properties set; properties it does not have are left
     * out
     */
    public EventStreamItemFilter convert() {
        EventStreamItemFilter filter = MAPPER.convertValue(properties, EventStreamItemFilter.class);
        filter.setupEventTypesAndUserExperiencesFromBooleans();
        return filter;
    }
}
