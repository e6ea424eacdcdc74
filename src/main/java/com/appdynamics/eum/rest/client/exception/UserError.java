package com.appdynamics.eum.rest.client.exception;

import java.io.Serializable;

/**
 * Why a request was rejected, in words fit to show to the user.
 */
public class UserError implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String userMessage;

    public UserError(String userMessage) {
        this.userMessage = userMessage;
    }

    public String getUserMessage() {
        return userMessage;
    }
}
