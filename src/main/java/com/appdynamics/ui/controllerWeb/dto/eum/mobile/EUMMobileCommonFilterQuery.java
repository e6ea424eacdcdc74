/*
 * Extends the common mobile query with a single BaseFilterData object, so one request carries the
 * shared query fields plus one filter set; filters stays null until setFilters is called.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.api.eum.mobile.EUMMobileCommonQuery;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.filter.BaseFilterData;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileCommonFilterQuery extends EUMMobileCommonQuery {
    BaseFilterData filters;

    public BaseFilterData getFilters() {
        return this.filters;
    }

    public void setFilters(BaseFilterData filters) {
        this.filters = filters;
    }
}
