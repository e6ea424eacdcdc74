package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.EventCorrelationType;
import java.io.Serializable;

public class EventCorrelationKey implements Serializable
{
    private static final long serialVersionUID = 1L;

    private EventCorrelationType correlationType;
    private String correlationValue;

    public EventCorrelationType getCorrelationType()
    {
        return correlationType;
    }

    public void setCorrelationType(EventCorrelationType correlationType)
    {
        this.correlationType = correlationType;
    }

    public String getCorrelationValue()
    {
        return correlationValue;
    }

    public void setCorrelationValue(String correlationValue)
    {
        this.correlationValue = correlationValue;
    }
}
