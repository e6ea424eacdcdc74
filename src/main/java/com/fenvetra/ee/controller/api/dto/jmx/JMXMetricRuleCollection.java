/*
 * Groups an application's JMX metric rules into one configuration object with a description, an
 * enabled flag, the rules array and a last-updated time stamp. Everything else it carries is
 * inherited from AAppConfigObject.
 */
package com.fenvetra.ee.controller.api.dto.jmx;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AAppConfigObject;

/**
 * A named, switchable group of JMX metric rules of an application.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class JMXMetricRuleCollection extends AAppConfigObject {
    private static final long serialVersionUID = 1L;

    private String description;
    /**
     * Defaults to false, so a new collection is disabled until setEnabled(true) is called.
     */
    private boolean enabled;
    /**
     * Stored and returned as the same array. Each rule also carries its own jmxCollectionId, and
     * nothing here keeps that id in step with this collection.
     */
    private JMXMetricRule[] jmxRules;
    private long lastUpdatedTimeStamp;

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

    public JMXMetricRule[] getJmxRules() {
        return jmxRules;
    }

    public void setJmxRules(JMXMetricRule[] jmxRules) {
        this.jmxRules = jmxRules;
    }

    public long getLastUpdatedTimeStamp() {
        return lastUpdatedTimeStamp;
    }

    public void setLastUpdatedTimeStamp(long lastUpdatedTimeStamp) {
        this.lastUpdatedTimeStamp = lastUpdatedTimeStamp;
    }
}
