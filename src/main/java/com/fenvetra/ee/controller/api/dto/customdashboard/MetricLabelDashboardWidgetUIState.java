/*
 * Adds a text template and a title to the data-widget base state; the plain legacy text widget, by
 * contrast, extends the non-data base.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A legacy metric label widget: a text with metric values in it.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class MetricLabelDashboardWidgetUIState extends ACustomDashboardDataWidgetUIState {
    /**
     * Own serialization version, separate from the parent class's.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Stored as raw text; any metric values placed in it are not resolved by this class.
     */
    private String text;
    private String title;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
