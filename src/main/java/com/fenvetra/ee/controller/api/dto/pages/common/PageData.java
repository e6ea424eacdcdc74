package com.fenvetra.ee.controller.api.dto.pages.common;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

/** Base class for data transfer objects shown in a paged data grid. */
@UiCodeGen
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public abstract class PageData implements SingularitySerializable {

}
