/*
 * Pairs an array of crash rates with a flag about the agent, as a mutable bean with no logic of
 * its own.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Crash rates of mobile app versions or devices, and whether the agent reports them.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileCrashRateData {
    /**
     * Reads false when it is never set.
     */
    private boolean agentUpToDate;
    /**
     * Null until set; the array reference is shared, not copied.
     */
    private EUMMobileCrashRate[] rates;

    public boolean isAgentUpToDate() {
        return agentUpToDate;
    }

    public void setAgentUpToDate(boolean agentUpToDate) {
        this.agentUpToDate = agentUpToDate;
    }

    public EUMMobileCrashRate[] getRates() {
        return rates;
    }

    public void setRates(EUMMobileCrashRate[] rates) {
        this.rates = rates;
    }
}
