/*
 * Gives a short, list-ready view of a dashboard of either kind. It can be filled through setters
 * or copied from a dashboard by the one-argument constructor, which also works out whether the
 * dashboard is legacy.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Id, name and description of a dashboard, and whether it is a legacy one, for dashboard lists.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class CustomDashboardSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A boxed Long, so a summary without an id reads null, not 0.
     */
    private Long id;
    private String name;
    private String description;
    private boolean legacy;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isLegacy() {
        return legacy;
    }

    public void setLegacy(boolean legacy) {
        this.legacy = legacy;
    }

    /**
     * Leaves id, name and description null and legacy false.
     */
    public CustomDashboardSummary() {
    }

    /**
     * Copies id, name and description from the dashboard, and marks it legacy only when it is a
     * CustomDashboard or a subclass of it. A null dashboard throws NullPointerException.
     */
    public CustomDashboardSummary(ADashboard dashboard) {
        this.id = dashboard.getId();
        this.name = dashboard.getName();
        this.description = dashboard.getDescription();
        this.legacy = dashboard instanceof CustomDashboard;
    }
}
