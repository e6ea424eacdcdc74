package com.appdynamics.eumcloud.event.dto;

import java.io.Serializable;

/**
 * Status of a synthetic measurement: a code such as "IN_PROGRESS", "COMPLETE" or a failure code,
 * and a message for the user.
 */
public class EUMCloudSynthMeasurementStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String IN_PROGRESS = "IN_PROGRESS";
    public static final String COMPLETE = "COMPLETE";

    private String code;
    private String userMessage;

    public EUMCloudSynthMeasurementStatus() {
    }

    public EUMCloudSynthMeasurementStatus(String code, String userMessage) {
        this.code = code;
        this.userMessage = userMessage;
    }

    public String getCode() {
        return code;
    }

    public String getUserMessage() {
        return userMessage;
    }

    /**
     * @return true once the measurement is no longer in progress, whether it succeeded or not
     */
    public boolean finished() {
        return code != null && !IN_PROGRESS.equals(code);
    }

    /**
     * @return true when the measurement finished successfully
     */
    public boolean complete() {
        return COMPLETE.equals(code);
    }

    @Override
    public String toString() {
        return "EUMCloudSynthMeasurementStatus{code='" + code + "', userMessage='" + userMessage + "'}";
    }
}
