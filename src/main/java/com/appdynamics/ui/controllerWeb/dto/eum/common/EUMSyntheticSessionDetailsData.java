/*
 * Extends web session details with fields from a synthetic run: failure and error details, script
 * exit code, status and type, and the script exception. It also holds the job name, visual time,
 * final screenshot, script logs and device emulation settings.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common;

import com.appdynamics.eumanalytics.search.dto.SyntheticSessionStatus;
import com.appdynamics.eumanalytics.search.dto.SyntheticSessionType;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMSyntheticSessionDetailsData extends EUMWebSessionDetailsData {
    public String failureType;
    public String sessionError;
    public String sessionErrorCode;
    /**
     * A primitive int, so it reads 0 when never set; likewise usingDeviceEmulation reads false.
     */
    public int scriptExitCode;
    public SyntheticSessionStatus status;
    public SyntheticSessionType type;
    public EUMSyntheticScriptException scriptException;
    public String jobName;
    public Long sessionVisualTime;
    public EUMSyntheticScreenshotMetadata sessionResultScreenshot;
    /**
     * Holds EUMSyntheticScriptLog entries, whose factory HTML-escapes logger and message text.
     */
    public List<EUMSyntheticScriptLog> scriptLogs;
    public boolean usingDeviceEmulation;
    public String deviceModel;
}
