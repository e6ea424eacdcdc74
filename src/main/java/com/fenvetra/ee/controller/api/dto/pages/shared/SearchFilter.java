/*
 * Pairs a free-text query string with the list of enum columns of type E that it is matched
 * against in a paged table query.
 */
package com.fenvetra.ee.controller.api.dto.pages.shared;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public class SearchFilter<E extends Enum> {
    public List<E> columns;
    public String query;
}
