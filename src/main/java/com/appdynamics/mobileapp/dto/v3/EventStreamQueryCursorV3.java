package com.appdynamics.mobileapp.dto.v3;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvetra.ee.controller.api.dto.EventStreamQueryCursor;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The position in an event stream as the mobile API receives it: the properties of the
 * controller cursor, kept by name until they are converted.
 */
public class EventStreamQueryCursorV3 implements Serializable {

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
     * @return a controller cursor with the properties set; properties it does not have are left
     * out
     */
    public EventStreamQueryCursor convert() {
        return MAPPER.convertValue(properties, EventStreamQueryCursor.class);
    }
}
