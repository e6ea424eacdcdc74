/*
 * Lists three ways to filter agents by application: all of them, only those linked, or only those
 * not linked.
 */
package com.fenvetra.ee.controller.api.dto.pages.agents;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public enum ApplicationAssociationType {
    ALL,
    ASSOCIATED_WITH_APPLICATION,
    NOT_ASSOCIATED_WITH_APPLICATION;
}
