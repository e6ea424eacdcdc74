/*
 * Pairs a numeric UI identifier with an error message string for one created field.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsCreateField
{
    private int uiIdentifier;
    /**
     * Stays null unless setCreateError is called, since the constructor sets only the identifier.
     */
    private String createError;

    public AnalyticsCreateField(int uiIdentifier)
    {
        this.uiIdentifier = uiIdentifier;
    }

    public int getUiIdentifier()
    {
        return uiIdentifier;
    }

    public void setUiIdentifier(int uiIdentifier)
    {
        this.uiIdentifier = uiIdentifier;
    }

    public String getCreateError()
    {
        return createError;
    }

    public void setCreateError(String createError)
    {
        this.createError = createError;
    }
}
