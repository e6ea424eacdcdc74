/*
 * Abstract base shared by the Absolute and Logical expression variants, holding a FunctionType, a
 * display name, a boolean flag and an input metric path string. Because it is abstract it cannot
 * be deserialized directly, so JSON must name one of its concrete subtypes.
 */
package com.fenvetra.ee.controller.importexport.model.shared.filters.metric;

public abstract class LeafMetricExpressionTemplate extends MetricExpressionTemplate
{

    public LeafMetricExpressionTemplate()
    {
    }

    private com.fenvetra.ee.controller.api.constants.FunctionType functionType;
    private String displayName;
    /**
     * This is a primitive boolean, so it reads false until set, unlike the nullable String fields
     * beside it.
     */
    private boolean inputMetricText;
    private String inputMetricPath;

    public com.fenvetra.ee.controller.api.constants.FunctionType getFunctionType()
    {
        return this.functionType;
    }

    public void setFunctionType(com.fenvetra.ee.controller.api.constants.FunctionType functionType)
    {
        this.functionType = functionType;
    }

    public String getDisplayName()
    {
        return this.displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public boolean isInputMetricText()
    {
        return this.inputMetricText;
    }

    public void setInputMetricText(boolean inputMetricText)
    {
        this.inputMetricText = inputMetricText;
    }

    public String getInputMetricPath()
    {
        return this.inputMetricPath;
    }

    public void setInputMetricPath(String inputMetricPath)
    {
        this.inputMetricPath = inputMetricPath;
    }

}
