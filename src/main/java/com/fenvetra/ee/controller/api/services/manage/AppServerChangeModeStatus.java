package com.fenvetra.ee.controller.api.services.manage;

import java.io.Serializable;

/**
 * Result of switching the app server between active and passive mode: an HTTP like status code
 * (200 done, 409 already in that mode, 500 failed) and a message.
 */
public class AppServerChangeModeStatus implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final int statusCode;
    private final String message;

    public AppServerChangeModeStatus(int statusCode, String message)
    {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public String getMessage()
    {
        return message;
    }

    @Override
    public String toString()
    {
        return "AppServerChangeModeStatus[" + statusCode + ": " + message + "]";
    }
}
