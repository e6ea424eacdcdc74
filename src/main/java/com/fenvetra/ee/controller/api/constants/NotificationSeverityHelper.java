package com.fenvetra.ee.controller.api.constants;

public final class NotificationSeverityHelper
{
    private NotificationSeverityHelper()
    {
    }

    /**
     * INFO maps to INFO, WARN to WARNING and ERROR to CRITICAL; null gives null.
     */
    public static Severity toSeverity(NotificationSeverity severity)
    {
        if (severity == null)
        {
            return null;
        }
        switch (severity)
        {
            case WARN:
                return Severity.WARNING;
            case ERROR:
                return Severity.CRITICAL;
            default:
                return Severity.INFO;
        }
    }
}
