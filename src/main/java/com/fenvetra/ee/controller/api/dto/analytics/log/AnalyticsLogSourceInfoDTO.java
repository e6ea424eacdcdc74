/*
 * Pairs a log source's numeric ID and name with an enabled flag, as a flat value holder with
 * accessors only.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsLogSourceInfoDTO {
    private long logSourceId;
    private String logSourceName;
    private boolean enabled;

    public long getLogSourceId() {
        return logSourceId;
    }

    public void setLogSourceId(long sourceId) {
        this.logSourceId = sourceId;
    }

    public String getLogSourceName ()
    {
        return logSourceName;
    }

    public void setLogSourceName (String logSourceName) {
        this.logSourceName = logSourceName;
    }

    /**
     * The boolean getter uses the get prefix rather than is; the value reads false until set.
     */
    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
