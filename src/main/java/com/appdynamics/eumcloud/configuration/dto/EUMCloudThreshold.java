package com.appdynamics.eumcloud.configuration.dto;

import java.io.Serializable;

/**
 * A response time threshold: type tells how value is read, for example "STANDARD_DEVIATION"
 * (value is a number of standard deviations) or "STATIC_MS" (value is milliseconds).
 */
public class EUMCloudThreshold implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private long value;

    public EUMCloudThreshold() {
    }

    public EUMCloudThreshold(String type, long value) {
        this.type = type;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "EUMCloudThreshold{type='" + type + "', value=" + value + "}";
    }
}
