/*
 * Extends the cross-application business transaction flow map entry, keeping all its statistics
 * and adding a snapshot GUID held as a string.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public interface ICrossAppSnapshotFlowMapAppEntry extends ICrossAppBTFlowMapAppEntry {

    String getSnapshotGuid();

    void setSnapshotGuid(String value);

}
