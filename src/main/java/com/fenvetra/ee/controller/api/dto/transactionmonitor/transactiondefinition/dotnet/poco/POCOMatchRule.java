/*
 * Declares a distinct match-rule type adding no fields or behaviour to POJOMatchRule; its
 * constructor only runs the parent's no-arg one.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.poco;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchRule;

@UiCodeGen
@TSCodeGen(exclude = true)
public class POCOMatchRule extends POJOMatchRule {
    public POCOMatchRule() {
    }

}
