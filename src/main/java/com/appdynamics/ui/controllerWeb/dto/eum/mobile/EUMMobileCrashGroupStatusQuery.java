/*
 * Request bean adding a list of crash group ids and one target status to the fields inherited from
 * EUMBaseQuery.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.api.eum.common.EUMBaseQuery;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import java.util.List;

/**
 * Request to set the status of crash groups of an application.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileCrashGroupStatusQuery extends EUMBaseQuery {

    /**
     * List reference kept as passed; null, empty or duplicate ids are not filtered here.
     */
    private List<String> groupIds;
    /**
     * Free-form string with no check against a set of known statuses.
     */
    private String status;

    public EUMMobileCrashGroupStatusQuery() {
    }

    public List<String> getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(List<String> groupIds) {
        this.groupIds = groupIds;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
