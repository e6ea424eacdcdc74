/*
 * Carries one scatter plot point: an identifier with its crash and request totals, both kept as
 * floats.
 */
package com.appdynamics.ui.controllerWeb.dto.view;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMCrashScatterPlotPoint {
    private String identifier;
    private float totalCrashes;
    private float totalRequests;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public float getTotalCrashes() {
        return totalCrashes;
    }

    /**
     * Takes a long, which Java widens to float on assignment. Past 2^24, not every long has an
     * exact float value.
     */
    public void setTotalCrashes(long totalCrashes) {
        this.totalCrashes = totalCrashes;
    }

    public float getTotalRequests() {
        return totalRequests;
    }

    public void setTotalRequests(float totalRequests) {
        this.totalRequests = totalRequests;
    }

    /**
     * The only constructor takes all three values, so there is no no-argument constructor.
     */
    public EUMCrashScatterPlotPoint(String identifier, float totalCrashes, float totalRequests) {
        this.identifier = identifier;
        this.totalCrashes = totalCrashes;
        this.totalRequests = totalRequests;
    }
}
