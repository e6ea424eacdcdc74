package com.appdynamics.ui.controllerWeb.dto.eum;

import com.appdynamics.ui.api.eum.common.EUMBaseQuery;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Query for geo map data of an application; country and state narrow it to a region.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public abstract class MapDataQuery extends EUMBaseQuery {

    private String country;
    private String state;

    public MapDataQuery() {
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
