/*
 * A value key made of a correlation type and a correlation value, usable in hash-based collections
 * because equals and hashCode use exactly these two fields.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.EventCorrelationType;
import java.io.Serializable;
import java.util.Objects;

public class EventCorrelationKey implements Serializable
{
    private static final long serialVersionUID = 1L;

    private EventCorrelationType correlationType;
    private String correlationValue;

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // EventCorrelationKey, even with the same fields.
        if (o == null || getClass() != o.getClass()) return false;
        EventCorrelationKey that = (EventCorrelationKey) o;
        return Objects.equals(getCorrelationType(), that.getCorrelationType()) && Objects.equals(getCorrelationValue(), that.getCorrelationValue());
    }

    @Override
    public int hashCode()
    {
        // Objects.hash and Objects.equals both accept null fields, so a key with no type or value
        // still hashes and compares without error. Two such empty keys are equal.
        return Objects.hash(getCorrelationType(), getCorrelationValue());
    }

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
