/*
 * Pairs one column constant of enum type E with a SortDirection, describing a single sort key for
 * a paged table query.
 */
package com.fenvetra.ee.controller.api.dto.pages.shared;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public class ColumnSort<E extends Enum> {
    public E column;
    public SortDirection direction;
}
