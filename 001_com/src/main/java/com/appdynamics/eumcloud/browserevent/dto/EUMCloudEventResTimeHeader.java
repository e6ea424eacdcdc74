package com.appdynamics.eumcloud.browserevent.dto;

import java.io.Serializable;

public class EUMCloudEventResTimeHeader implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object name;
    private Object value;

    public Object getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
