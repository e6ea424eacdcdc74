/*
 * Extends the web-session fields with the outcome of one synthetic job run: script logs, script
 * exception, error texts and codes, exit code, device settings, a result screenshot, and both a
 * status and a success flag. Every field is read-only except status, which setStatus can replace
 * after the record is built.
 */
package com.appdynamics.eumanalytics.search.dto;

import java.util.List;

public class SyntheticSessionRecord extends WebSessionRecordBase {

    private static final long serialVersionUID = 1L;

    private List<SyntheticScriptLog> scriptLogs;
    private String deviceModel;
    private String failureType;
    private String sessionError;
    private SyntheticSessionType type;
    private String sessionErrorCode;
    private int scriptExitCode;
    private String synthJobName;
    private boolean usingDeviceEmulation;
    private SyntheticScriptException scriptException;
    /**
     * Stored apart from success, and nothing here ties the two together, so changing one through
     * setStatus leaves the other as it was.
     */
    private SyntheticSessionStatus status;
    private boolean success;
    private SyntheticScreenshotMetadata sessionResultScreenshot;
    private boolean resourceErrorAsWarning;

    public List<SyntheticScriptLog> getScriptLogs() {
        return scriptLogs;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getFailureType() {
        return failureType;
    }

    public String getSessionError() {
        return sessionError;
    }

    public SyntheticSessionType getType() {
        return type;
    }

    public String getSessionErrorCode() {
        return sessionErrorCode;
    }

    public int getScriptExitCode() {
        return scriptExitCode;
    }

    public String getSynthJobName() {
        return synthJobName;
    }

    /**
     * Named with get rather than is, unlike isSuccess. Bean tools still map it to the
     * usingDeviceEmulation property, because the field is a primitive boolean.
     */
    public boolean getUsingDeviceEmulation() {
        return usingDeviceEmulation;
    }

    public SyntheticScriptException getScriptException() {
        return scriptException;
    }

    public SyntheticSessionStatus getStatus() {
        return status;
    }

    /**
     * The only mutator in this class. It replaces the stored status, for example with FAILED,
     * without touching success or any error field.
     */
    public void setStatus(SyntheticSessionStatus status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return success;
    }

    public SyntheticScreenshotMetadata getSessionResultScreenshot() {
        return sessionResultScreenshot;
    }

    public boolean isResourceErrorAsWarning() {
        return resourceErrorAsWarning;
    }
}
