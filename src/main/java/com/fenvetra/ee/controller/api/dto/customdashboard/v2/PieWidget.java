/*
 * Holds the display flags of a PIE dashboard widget, with the constructor fixing the widget type
 * after the parent constructor runs.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard.v2;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class PieWidget extends Widget
{
    /**
     * Boxed Boolean fields start as null rather than false, so a reader can tell an option that
     * was never given from one set to false.
     */
    private Boolean showLabels;
    private Boolean showPercentValues;

    public PieWidget()
    {
        super();
        setType(WidgetType.PIE);
    }

    public Boolean getShowLabels()
    {
        return showLabels;
    }

    public void setShowLabels(Boolean showLabels)
    {
        this.showLabels = showLabels;
    }

    public Boolean getShowPercentValues()
    {
        return showPercentValues;
    }

    public void setShowPercentValues(Boolean showPercentValues)
    {
        this.showPercentValues = showPercentValues;
    }
}
