/*
 * Declares a distinct match-rule type that adds no fields or behaviour to WebServiceMatchRule; its
 * constructor only runs the parent's no-arg one, nothing more.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.webservices;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.webservices.WebServiceMatchRule;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ASPDotNetWebServiceMatchRule extends WebServiceMatchRule {
    public ASPDotNetWebServiceMatchRule() {
    }

}
