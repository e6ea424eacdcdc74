/*
 * Holds the log ID string that licensing warnings put in front of their text.
 */
package com.appdynamics.licensing.utils;

public class LoggingConstants {

    public static final String LOG_ID = "ID000204";
}
