/*
 * Describes an exit call into another application: its identifier, the application name and
 * whether the current user may view that application's details.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public interface ICrossAppExitCallInfo {
    /**
     * Interface fields are implicitly public static final, so this is one shared constant, not
     * per-instance state behind setAppName.
     */
    String appName = "";
    TransactionFlowItemIdentifier getIdentifier();
    boolean isCurrentUserCanViewAppDetails();
    void setCurrentUserCanViewAppDetails(boolean value);
    String getAppName();
    void setAppName(String appName);
}
