/*
 * Declares a distinct match-rule type that adds no fields or behaviour to POJOMatchRule; its
 * constructor only runs the parent's no-arg one.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.binary.remoting;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchRule;

@UiCodeGen
@TSCodeGen(exclude = true)
public class BinaryRemotingMatchRule extends POJOMatchRule {
    public BinaryRemotingMatchRule() {
    }

}
