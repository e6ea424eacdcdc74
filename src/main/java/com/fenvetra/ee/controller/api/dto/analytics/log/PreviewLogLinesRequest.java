/*
 * Serializable request that pairs an AnalyticsLogSourceConfigDTO with sample message lines to
 * preview against it.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class PreviewLogLinesRequest implements Serializable
{
    private static final long serialVersionUID = 1L;
    private AnalyticsLogSourceConfigDTO analyticsLogSourceConfigDTO;
    /**
     * Sample lines, one array element per message, null until set.
     */
    private String[] messages;

    public String[] getMessages()
    {
        return this.messages;
    }

    public void setMessages(final String[] msgs)
    {
        this.messages = msgs;
    }

    public AnalyticsLogSourceConfigDTO getAnalyticsLogSourceConfigDTO()
    {
        return this.analyticsLogSourceConfigDTO;
    }

    public void setAnalyticsLogSourceConfigDTO(final AnalyticsLogSourceConfigDTO config)
    {
        this.analyticsLogSourceConfigDTO = config;
    }

    @Override
    public String toString()
    {
        // %n puts a platform line separator between the two parts; the array is formatted with
        // Object.toString, so it shows its type and hash code rather than its messages.
        return String.format("PreviewLogLinesRequest{%s%n%s}", this.getAnalyticsLogSourceConfigDTO(), this.getMessages());
    }
}
