package com.fenvetra.ee.controller.beans.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers for reporting exceptions.
 */
public final class ExceptionUtil {

    private ExceptionUtil() {
    }

    /**
     * @return the stack trace of the throwable, with its causes, as printed by printStackTrace
     */
    public static String getStackTraceAsString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
