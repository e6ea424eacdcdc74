/*
 * Latitude and longitude pair in double precision.
 */
package com.appdynamics.ui.api.eum.common.geo;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public class UiGeoCoordinate {

    public double latitude;
    public double longitude;


    public UiGeoCoordinate()
    {
    }

    /**
     * Takes longitude first, then latitude, the reverse of the field order.
     */
    public UiGeoCoordinate(final double longitude, final double latitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
