/*
 * Carries a paged query for the data of chosen rows: it inherits the requested time range and time
 * range specifier from PageQueryRequest and adds the row keys to fetch and an optional list of
 * fields to return.
 */
package com.fenvetra.ee.controller.api.dto.pages.common.query;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.dto.pages.common.PageField;

import java.util.List;

/**
 * A general query request by key(s) for page data, optionally limited to the given fields.
 */
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public class PageQueryDataRequest extends PageQueryRequest {
    
    private static final long serialVersionUID = 3728880396752174685L;

    /**
     * Neither list is initialized, so both stay null until their setters run.
     */
    private List<Long> keys;
    @TSCodeGen(optional = true)
    private List<PageField> fields;

    public PageQueryDataRequest() {
        super();
    }

    public List<Long> getKeys() {
        return keys;
    }

    public void setKeys(List<Long> keys) {
        this.keys = keys;
    }

    public List<PageField> getFields() {
        return fields;
    }

    /**
     * Stores the caller's list itself, not a copy; the parameter named columns fills the fields
     * list.
     */
    public void setFields(List<PageField> columns) {
        this.fields = columns;
    }
}
