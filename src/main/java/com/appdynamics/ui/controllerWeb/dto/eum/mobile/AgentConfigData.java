/*
 * Holds three screenshot-related agent flags that are fixed at construction: the class has getters
 * but no setters.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AgentConfigData {
    private boolean enableScreenshot;
    private boolean screenshotUseCellular;
    private boolean autoScreenshot;

    /**
     * Leaves all three flags false.
     */
    public AgentConfigData() {
    }

    /**
     * Arguments map by position, so swapping the first two booleans still compiles but sets the
     * wrong flags.
     */
    public AgentConfigData(boolean enableScreenshot, boolean screenshotUseCellular, boolean autoScreenshot) {
        this.enableScreenshot = enableScreenshot;
        this.screenshotUseCellular = screenshotUseCellular;
        this.autoScreenshot = autoScreenshot;
    }

    public boolean isEnableScreenshot() {
        return enableScreenshot;
    }

    public boolean isScreenshotUseCellular() {
        return screenshotUseCellular;
    }

    public boolean isAutoScreenshot() {
        return autoScreenshot;
    }
}
