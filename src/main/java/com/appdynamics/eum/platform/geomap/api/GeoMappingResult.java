/*
 * Empty result type with no fields.
 */
package com.appdynamics.eum.platform.geomap.api;

public class GeoMappingResult {
}
