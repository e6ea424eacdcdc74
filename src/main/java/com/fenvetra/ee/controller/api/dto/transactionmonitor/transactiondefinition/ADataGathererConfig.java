/*
 * Abstract base that adds three flags to an application config object: whether the collector
 * attaches to newly discovered business transactions, and whether it is enabled for APM and for
 * analytics.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AAppConfigObject;

/**
 * Base of the data collectors of an application.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public abstract class ADataGathererConfig extends AAppConfigObject {
    private static final long serialVersionUID = 1L;

    private boolean attachToNewDiscoveredBTs;
    /**
     * The only flag that starts true: a new collector is on for APM and off for analytics and for
     * new business transactions until these are set.
     */
    private boolean enabledForApm = true;
    private boolean enabledForAnalytics;

    public boolean isAttachToNewDiscoveredBTs() {
        return attachToNewDiscoveredBTs;
    }

    public void setAttachToNewDiscoveredBTs(boolean attachToNewDiscoveredBTs) {
        this.attachToNewDiscoveredBTs = attachToNewDiscoveredBTs;
    }

    public boolean isEnabledForApm() {
        return enabledForApm;
    }

    public void setEnabledForApm(boolean enabledForApm) {
        this.enabledForApm = enabledForApm;
    }

    public boolean isEnabledForAnalytics() {
        return enabledForAnalytics;
    }

    public void setEnabledForAnalytics(boolean enabledForAnalytics) {
        this.enabledForAnalytics = enabledForAnalytics;
    }

}
