package com.appdynamics.ui.controllerWeb.services.eum.common;

import com.appdynamics.ui.api.eum.common.geo.GeoCode;
import com.appdynamics.ui.api.eum.common.geo.GeoMappingUiService;
import com.appdynamics.ui.api.eum.common.geo.UiGeoCoordinate;
import com.appdynamics.ui.api.eum.common.geo.UiGeoMappingQuery;
import com.appdynamics.ui.api.eum.common.geo.UiGeoMappingResult;
import com.appdynamics.ui.controllerWeb.services.AUiService;

import java.util.ArrayList;
import java.util.List;

/**
 * Places locations on the geo map: the i-th country, region and city of the query form one
 * location, centered on the US state of its region, or else on its country, from the geo code
 * table. No finer coordinates are kept, so a city is placed at the center of its region or
 * country; a location whose country is not known is left out.
 */
public class GeoMappingUiServiceImpl extends AUiService implements GeoMappingUiService {

    @Override
    public List<UiGeoMappingResult> fetchGeomapDatas(final UiGeoMappingQuery query) {
        List<UiGeoMappingResult> results = new ArrayList<>();
        int size = Math.max(length(query.country), Math.max(length(query.region), length(query.city)));
        for (int i = 0; i < size; i++) {
            String country = at(query.country, i);
            String region = at(query.region, i);
            GeoCode geoCode = region == null ? null : GeoCode.lookupRegionByName(region, country);
            if (geoCode == null) {
                geoCode = GeoCode.lookupCountryByName(country);
            }
            if (geoCode == null) {
                continue;
            }
            UiGeoMappingResult result = new UiGeoMappingResult();
            result.center = new UiGeoCoordinate(geoCode.getLongitude(), geoCode.getLatitude());
            result.country = country;
            result.region = region;
            result.city = at(query.city, i);
            results.add(result);
        }
        return results;
    }

    private static int length(String[] values) {
        return values == null ? 0 : values.length;
    }

    private static String at(String[] values, int index) {
        return values == null || index >= values.length ? null : values[index];
    }
}
