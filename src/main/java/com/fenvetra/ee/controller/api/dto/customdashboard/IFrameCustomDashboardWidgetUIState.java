/*
 * Holds the address and heading of a legacy page widget as two nullable strings on top of the
 * common legacy widget state, with accessors that only read and write them.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A legacy widget showing a web page.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class IFrameCustomDashboardWidgetUIState extends ACustomDashboardWidgetUIState {
    /**
     * Own serialization version, separate from the parent class's.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Stored exactly as given; no URL syntax is checked here.
     */
    private String sourceURL;
    private String title;

    public String getSourceURL() {
        return sourceURL;
    }

    public void setSourceURL(String sourceURL) {
        this.sourceURL = sourceURL;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
