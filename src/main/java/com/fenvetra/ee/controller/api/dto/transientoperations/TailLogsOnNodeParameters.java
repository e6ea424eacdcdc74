/*
 * Parameter DTO wrapping an array of file name and regex pairs to tail; the array is stored and
 * returned by reference with no copy or check.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * The log files a node must tail.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class TailLogsOnNodeParameters implements ITransientOperationParameters {
    private static final long serialVersionUID = 1L;

    private TailLogsOnNodeParametersFileNameAndRegex[] logFilesToTail;

    public TailLogsOnNodeParametersFileNameAndRegex[] getLogFilesToTail() {
        return logFilesToTail;
    }

    /**
     * Duplicates are not removed here, even though each pair defines equals and hashCode.
     */
    public void setLogFilesToTail(TailLogsOnNodeParametersFileNameAndRegex[] logFilesToTail) {
        this.logFilesToTail = logFilesToTail;
    }
}
