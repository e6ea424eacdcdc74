/*
 * Pairs a type string with a value string. Both start null and are set and read through plain
 * accessors, with no checking.
 */
package com.appdynamics.eumcloud.configuration.dto;

import java.io.Serializable;

public class EUMCloudStringMatch implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String value;

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
