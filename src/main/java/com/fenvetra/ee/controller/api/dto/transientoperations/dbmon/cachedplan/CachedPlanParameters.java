/*
 * Common supertype of the MSSql and Oracle cached-plan parameter classes. It declares no fields or
 * methods of its own, so a subclass that calls super.toString() gets Object's default text.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.cachedplan;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationParameters;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class CachedPlanParameters implements ITransientOperationParameters {

    private static final long serialVersionUID = 1L;

}
