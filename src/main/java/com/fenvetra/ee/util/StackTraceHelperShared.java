package com.fenvetra.ee.util;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ADThrowable;

/**
 * Text form of exception stack traces reported by agents.
 */
public final class StackTraceHelperShared
{
    private StackTraceHelperShared()
    {
    }

    /**
     * @return a pair named after the class of the first exception, whose value is the stack trace
     *         text of all the exceptions and their causes; null for no exceptions
     */
    public static NameValuePair getStackTraceNameValuePair(ADThrowable[] throwables)
    {
        if (throwables == null || throwables.length == 0)
        {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (ADThrowable throwable : throwables)
        {
            append(sb, throwable, false);
        }
        NameValuePair pair = new NameValuePair();
        pair.setName(throwables[0] == null ? "" : throwables[0].getClassName());
        pair.setValue(sb.toString());
        return pair;
    }

    private static void append(StringBuilder sb, ADThrowable throwable, boolean cause)
    {
        if (throwable == null)
        {
            return;
        }
        if (cause)
        {
            sb.append("Caused by: ");
        }
        sb.append(throwable.getClassName());
        if (throwable.getMessage() != null)
        {
            sb.append(": ").append(throwable.getMessage());
        }
        sb.append('\n');
        if (throwable.getStackTraceElements() != null)
        {
            for (String element : throwable.getStackTraceElements())
            {
                sb.append("\tat ").append(element).append('\n');
            }
        }
        append(sb, throwable.getCause(), true);
    }
}
