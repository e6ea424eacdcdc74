/*
 * A country, region and city with the coordinate of its center.
 */
package com.appdynamics.ui.api.eum.common.geo;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public class UiGeoMappingResult {
    public UiGeoCoordinate center;
    public String country;
    public String region;
    public String city;

}
