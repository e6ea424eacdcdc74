/*
 * Naming config with no settings beyond the shared ones: Jackson builds it from the id,
 * propertyToExtract and enabled JSON properties, and the constructor fixes its type to
 * ENTIRE_PROPERTY.
 */
package com.appdynamics.platform.services.config.ui.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

/**
 * Names the backend with the whole property.
 */
public class EntireProperty extends NamingConfig {

    @JsonCreator
    public EntireProperty(@JsonProperty("id") UUID id,
                          @JsonProperty("propertyToExtract") String propertyToExtract,
                          @JsonProperty("enabled") boolean isEnabled) {
        super(id, propertyToExtract, isEnabled, Type.ENTIRE_PROPERTY);
    }
}
