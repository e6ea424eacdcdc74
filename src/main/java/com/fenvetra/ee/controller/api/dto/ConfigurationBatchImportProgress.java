/*
 * Reports a batch import's progress: an overall status, the per-item results, the session GUID and
 * a detail log. Each is a public field with matching accessors.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen (exclude = true)
public class ConfigurationBatchImportProgress  {

    private static final long serialVersionUID = 1L;

    public ConfigurationBatchImportStatus status;
    
    // Items start as an empty array, so a fresh progress object reports no items rather than null.
    // setItems can still store null.
    @AS3CodeGen (allowEnumArray = true)
    public ConfigurationBatchImportItem[] items = new ConfigurationBatchImportItem[0];
    
    public String sessionGUID;
    // The detail log and session GUID have no defaults and stay null until set.
    public String detailLog;

    public String getDetailLog() {
        return detailLog;
    }

    public void setDetailLog(String detailLog) {
        this.detailLog = detailLog;
    }

    public String getSessionGUID() {
        return sessionGUID;
    }

    public void setSessionGUID(String sessionGUID) {
        this.sessionGUID = sessionGUID;
    }

    public ConfigurationBatchImportItem[] getItems() {
        return items;
    }
    
    public void setItems(ConfigurationBatchImportItem[] items) {
        this.items = items;
    }

    public ConfigurationBatchImportStatus getStatus() {
        return status;
    }

    public void setStatus(ConfigurationBatchImportStatus status) {
        this.status = status;
    }
    
}
