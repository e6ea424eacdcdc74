package com.fenvetra.ee.controller.api.dto.pages.common.filter;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that will be used by a query request that manages the fields and criteria used to filter the query.
 */
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public class PageQueryFilter implements SingularitySerializable {

    private static final long serialVersionUID = -1942495191778882062L;

    /**
     * The raw element type lets criteria over different enums and value types share one list.
     */
    private final List<PageFilterCriteria> filterCriterias;

    public PageQueryFilter() {
        filterCriterias = new ArrayList<PageFilterCriteria>();
    }

    /**
     * Returns this so calls chain; duplicates and null are stored as given, in the order added.
     */
    public PageQueryFilter addCriteria(PageFilterCriteria criteria) {
        filterCriterias.add(criteria);
        return this;
    }

    /**
     * Returns the live list rather than a copy, so changes by callers alter this filter.
     */
    public List<PageFilterCriteria> getFilterCriterias() {
        return filterCriterias;
    }

}
