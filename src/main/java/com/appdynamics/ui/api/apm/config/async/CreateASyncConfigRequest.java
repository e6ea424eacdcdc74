/*
 * Request body for creating an async transaction config: the config together with the ids of the
 * business transactions it applies to.
 */
package com.appdynamics.ui.api.apm.config.async;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AsyncTransactionConfig;

@UiCodeGen
@TSCodeGen(exclude = true)
public class CreateASyncConfigRequest {

    /**
     * The config to create; it stays null until set.
     */
    private AsyncTransactionConfig asyncTransactionConfig;
    /**
     * The array is stored and returned as the same reference, with no copy made.
     */
    private long[] businessTransactionIds;

    public AsyncTransactionConfig getAsyncTransactionConfig() {
        return asyncTransactionConfig;
    }

    public void setAsyncTransactionConfig(AsyncTransactionConfig asyncTransactionConfig) {
        this.asyncTransactionConfig = asyncTransactionConfig;
    }

    public long[] getBusinessTransactionIds() {
        return businessTransactionIds;
    }

    public void setBusinessTransactionIds(long[] businessTransactionIds) {
        this.businessTransactionIds = businessTransactionIds;
    }
}
