package com.appdynamics.eumcloud.browserevent.dto;

import java.io.Serializable;

/**
 * One typed property of an EUM event. The value is kept as text; type names how to read it.
 */
public class EUMCloudEventProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String type;
    private String value;

    public EUMCloudEventProperty() {
    }

    public EUMCloudEventProperty(String name, String type, String value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
