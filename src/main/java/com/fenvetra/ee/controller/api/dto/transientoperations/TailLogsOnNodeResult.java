/*
 * Result DTO pairing a log file name with an array of lines, both stored and returned unchanged by
 * reference.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Lines read from one tailed log file.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class TailLogsOnNodeResult implements ITransientOperationResult {
    private static final long serialVersionUID = 1L;

    private String logFileName;
    /**
     * May be null or empty; the lines are not copied, so changes to the passed array appear
     * through getLogData.
     */
    private String[] logData;

    public String getLogFileName() {
        return logFileName;
    }

    public void setLogFileName(String logFileName) {
        this.logFileName = logFileName;
    }

    public String[] getLogData() {
        return logData;
    }

    public void setLogData(String[] logData) {
        this.logData = logData;
    }
}
