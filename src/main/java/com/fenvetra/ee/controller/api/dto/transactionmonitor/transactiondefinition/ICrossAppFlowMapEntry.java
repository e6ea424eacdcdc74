/*
 * Base contract for cross-application flow map entries: each carries an identifier, a display name
 * and a flag telling whether the current user may view the entry; sub-interfaces add statistics or
 * remote controller details.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public interface ICrossAppFlowMapEntry {


     TransactionFlowItemIdentifier getIdentifier();

     void setIdentifier(TransactionFlowItemIdentifier value);

     boolean isCurrentUserCanViewFlowMapEntry();

     void setCurrentUserCanViewFlowMapEntry(boolean value);

     String getFlowMapEntryName();

     void setFlowMapEntryName(String value);

}
