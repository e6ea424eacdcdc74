package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * A thread task on a business transaction call path, with the path component it runs.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BTCallPathThreadTask implements Serializable {
    private static final long serialVersionUID = 1L;

    private BTCallPathComponent callPathComponent;

    public BTCallPathComponent getCallPathComponent() {
        return callPathComponent;
    }

    public void setCallPathComponent(BTCallPathComponent callPathComponent) {
        this.callPathComponent = callPathComponent;
    }

}
