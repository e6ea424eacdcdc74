/*
 * Carries a short view of one agent scope as a flat serializable bean of ids, names and a flag.
 * Unlike the scope DTO, it holds only ids and names and no scope type.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Short description of an agent scope, optionally with the log source configuration it is attached to.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsAgentScopeInfoDTO implements Serializable {
    /**
     * Keeping this at 1 lets serialized instances from earlier builds still deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A primitive, so an unset id reads 0 rather than null.
     */
    private long id;
    private String name;
    private String description;
    private boolean enabled;
    /**
     * A primitive long, so a scope with no attached log source reads 0 here unless set, while
     * logSourceName stays null unless set.
     */
    private long logSourceId;
    private String logSourceName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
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

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getLogSourceId() {
        return logSourceId;
    }

    public void setLogSourceId(long logSourceId) {
        this.logSourceId = logSourceId;
    }

    public String getLogSourceName() {
        return logSourceName;
    }

    public void setLogSourceName(String logSourceName) {
        this.logSourceName = logSourceName;
    }
}
