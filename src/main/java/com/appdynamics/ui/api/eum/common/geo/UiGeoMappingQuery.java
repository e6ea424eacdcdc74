/*
 * Query carrying country, region and city name arrays for geo mapping.
 */
package com.appdynamics.ui.api.eum.common.geo;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public class UiGeoMappingQuery {
    public String[] country;
    public String[] region;
    public String[] city;
}
