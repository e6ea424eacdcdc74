package com.appdynamics.ui.controllerWeb.dto.view;

import com.appdynamics.ui.api.eum.mobile.AMobileViewData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.filter.BaseFilterData;

/**
 * A {@link AMobileViewData} wrapper for passing in back-end filters
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class AMobileFilterViewData extends AMobileViewData {

    /**
     * The filter definition
     */
    private BaseFilterData filters;

    /**
     * @return the filter definition
     */
    public BaseFilterData getFilters() {
        // Returns the same instance passed to setFilters, or null if it was never set.
        return filters;
    }

    /**
     * Set the filter definition
     */
    public void setFilters(BaseFilterData filters) {
        // Stored by reference as given; null is accepted.
        this.filters = filters;
    }

}
