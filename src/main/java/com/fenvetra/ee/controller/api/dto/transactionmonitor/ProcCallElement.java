package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A call element of a process snapshot, with its per business transaction data.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ProcCallElement extends CallElement {
    private ProcCallElementBTData[] procCallElementBTDataArr;

    public ProcCallElementBTData[] getProcCallElementBTDataArr() {
        return procCallElementBTDataArr;
    }

    public void setProcCallElementBTDataArr(ProcCallElementBTData[] procCallElementBTDataArr) {
        this.procCallElementBTDataArr = procCallElementBTDataArr;
    }

}
