/*
 * Declares a distinct match-rule type that adds no fields or behaviour to MessageMatchRule; its
 * constructor only runs the parent's no-arg one.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.jms;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms.MessageMatchRule;

@UiCodeGen
@TSCodeGen(exclude = true)
public class DotNetMessageMatchRule extends MessageMatchRule {
    public DotNetMessageMatchRule() {
    }

}
