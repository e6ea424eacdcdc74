/*
 * Mutable request body for the POST advanced search, with public fields; its Integer fields stay
 * null when omitted, unlike the GET search, whose offset and page size get defaults.
 */
package com.appdynamics.ui.api.platform.entitysearch;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EntitySearchQuery {
    public String searchText;
    public Integer pageSize;
    public Integer offset;
    public List<String> entityTypes;
}
