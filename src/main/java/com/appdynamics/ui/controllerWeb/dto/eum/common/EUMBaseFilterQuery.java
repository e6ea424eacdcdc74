/*
 * Extends EUMBaseQuery with one BaseFilterData field holding the query's filters.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common;

import com.appdynamics.ui.api.eum.common.EUMBaseQuery;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.filter.BaseFilterData;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMBaseFilterQuery extends EUMBaseQuery{
	/**
	 * Package-private, so code in this package can read or replace it directly, bypassing the
	 * accessors.
	 */
	BaseFilterData filters;

	public BaseFilterData getFilters() {
		return filters;
	}

	public void setFilters(BaseFilterData filters) {
		this.filters = filters;
	}
	
}
