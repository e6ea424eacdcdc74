/*
 * Serializable response from a log-line preview, holding the resulting PreviewLogLine entries, an
 * error message and a map of field headers; every field is null until set.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;
import java.util.Map;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class PreviewLogLinesResponse implements Serializable
{
    private static final long serialVersionUID = 1L;
    private PreviewLogLine[] logLines;
    private String errorMessage;
    /**
     * String-to-string header map, stored as the same reference passed to the setter.
     */
    private Map<String, String> fieldHeaders;

    public PreviewLogLine[] getLogLines()
    {
        return this.logLines;
    }

    public void setLogLines(final PreviewLogLine[] logLines)
    {
        this.logLines = logLines;
    }

    public String getErrorMessage()
    {
        return this.errorMessage;
    }

    public void setErrorMessage(final String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public Map<String, String> getFieldHeaders()
    {
        return this.fieldHeaders;
    }

    public void setFieldHeaders(final Map<String, String> fieldHeaders)
    {
        this.fieldHeaders = fieldHeaders;
    }

    @Override
    public String toString()
    {
        // Only the lines and the error message are printed, leaving out fieldHeaders; the array
        // shows its type and hash code rather than its entries.
        return String.format("PreviewLogLinesResponse{%s%n%s}", this.getLogLines(), this.getErrorMessage());
    }
}
