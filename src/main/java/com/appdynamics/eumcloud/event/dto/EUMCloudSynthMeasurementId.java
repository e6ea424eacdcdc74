/*
 * Wraps a single id string, with a fluent setter and a static check that the id is present and not
 * blank.
 */
package com.appdynamics.eumcloud.event.dto;

import java.io.Serializable;

public class EUMCloudSynthMeasurementId implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    public String getId() {
        return id;
    }

    /**
     * Sets the id on this object and returns the same object rather than a copy, so calls can be
     * chained.
     */
    public EUMCloudSynthMeasurementId withId(String id) {
        this.id = id;
        return this;
    }

    /**
     * @return true when the id is present and not blank
     */
    public static boolean isValid(EUMCloudSynthMeasurementId measurementId) {
        // For example, a null object returns false, an id of "   " trims to "" and returns false,
        // and an id of " a " returns true.
        return measurementId != null && measurementId.id != null && !measurementId.id.trim().isEmpty();
    }
}
