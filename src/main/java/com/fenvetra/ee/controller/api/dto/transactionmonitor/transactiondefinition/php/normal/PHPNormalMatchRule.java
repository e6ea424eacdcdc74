/*
 * A distinct type over ServletMatchRule that adds no fields or behavior; every accessor and
 * default, the enabled flag included, comes from the parent.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.php.normal;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.ServletMatchRule;

@UiCodeGen
@TSCodeGen(exclude = true)
public class PHPNormalMatchRule extends ServletMatchRule {
    public PHPNormalMatchRule() {
    }

}
