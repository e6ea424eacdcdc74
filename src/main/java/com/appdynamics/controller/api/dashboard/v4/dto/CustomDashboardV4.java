package com.appdynamics.controller.api.dashboard.v4.dto;

import java.util.Map;

public class CustomDashboardV4 {
    private Map<String,Object> dashboardContent;
    private Long id;
    private String name;
    private long arg;
    private String string;
    private long arg4;
    private String string5;
    private long arg6;

    public CustomDashboardV4() {
    }

    public CustomDashboardV4(Long id, String name, long arg, String string, long arg4, String string5, long arg6) {
        this.id = id;
        this.name = name;
        this.arg = arg;
        this.string = string;
        this.arg4 = arg4;
        this.string5 = string5;
        this.arg6 = arg6;
    }

    public Map<String,Object> getDashboardContent() {
        return dashboardContent;
    }

    public void setDashboardContent(Map<String,Object> dashboardContent) {
        this.dashboardContent = dashboardContent;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getArg() {
        return arg;
    }

    public String getString() {
        return string;
    }

    public long getArg4() {
        return arg4;
    }

    public String getString5() {
        return string5;
    }

    public long getArg6() {
        return arg6;
    }
}
