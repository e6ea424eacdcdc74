package com.appdynamics.mobileapp.dto.v6;

import java.io.Serializable;

public class EumBrowserApplicationSummaryV6 implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean monitoringEnabled;
    private long id;
    private String name;

    public void setMonitoringEnabled(boolean monitoringEnabled) {
        this.monitoringEnabled = monitoringEnabled;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
