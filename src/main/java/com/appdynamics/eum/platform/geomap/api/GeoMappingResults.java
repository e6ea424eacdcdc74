/*
 * Holds a list of geo mapping results.
 */
package com.appdynamics.eum.platform.geomap.api;

import java.util.List;

public class GeoMappingResults {

    public List<GeoMappingResult> geoMappingResults;
}
