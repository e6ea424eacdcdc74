package com.fenvetra.ee.controller.api.dto.pages.common;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.exceptions.ValidationException;

/**
 * Identifies a field of {@link PageData}, ex: table columns.
 *
 * This interface is for use w/ packaged objects that will be working with some form of data grid components/functions,
 * ex: paged query requests, dynamic column sorting/filtering.
 */
@UiCodeGen
@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
public interface PageField extends SingularitySerializable {

    /**
     * Returns the name identifying this field.
     */
    public String getName() throws ValidationException;
}
