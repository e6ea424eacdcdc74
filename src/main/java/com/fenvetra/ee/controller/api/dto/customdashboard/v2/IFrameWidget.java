/*
 * Holds the settings of an IFRAME dashboard widget, the source URL to embed and a sandbox flag,
 * with the constructor fixing the widget type after the parent constructor runs.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard.v2;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen (exclude = true)
@UiCodeGen
@TSCodeGen (exclude = true)
public class IFrameWidget extends Widget
{
    private String sourceURL;
    // Reads as false when never set.
    private boolean sandbox;

    public IFrameWidget ()
    {
        super();
        setType(WidgetType.IFRAME);
    }

    public String getSourceURL()
    {
        return sourceURL;
    }

    public void setSourceURL( String sourceURL )
    {
        this.sourceURL = sourceURL;
    }

    public boolean getSandbox()
    {
        return sandbox;
    }

    public void setSandbox( boolean sandbox )
    {
        this.sandbox = sandbox;
    }
}
