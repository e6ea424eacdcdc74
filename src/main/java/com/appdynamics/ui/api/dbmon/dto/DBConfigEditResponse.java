/*
 * Reports failed updates as a count of failures together with an array of collector names.
 */
package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)

@UiCodeGen
@TSCodeGen(exclude = true)
public class DBConfigEditResponse {

    /**
     * Set apart from the names array, so the count need not equal the array's length, and the
     * array may be null when the count is 0.
     */
    private int failedUpdates;
    private String[] failedCollectorNames;

    public int getFailedUpdates() {
        return failedUpdates;
    }

    public void setFailedUpdates(int failedUpdates) {
        this.failedUpdates = failedUpdates;
    }

    public String[] getFailedCollectorNames() {
        return failedCollectorNames;
    }

    public void setFailedCollectorNames(String[] failedCollectorNames) {
        this.failedCollectorNames = failedCollectorNames;
    }
}
