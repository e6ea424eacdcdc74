/*
 * Mutable bean holding a search string and the list of field names it is matched against, filled
 * through a no-argument constructor and setters.
 */
package com.appdynamics.sim.controller.rest.machines;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import java.util.List;

/**
 * Text search over a machine list and the fields it applies to.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class SimSearchCriteriaDto {

    private String searchText;
    /**
     * Both values stay null until set, as the class gives no defaults and checks nothing.
     */
    private List<String> fields;

    public SimSearchCriteriaDto() {
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public List<String> getFields() {
        return fields;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }
}
