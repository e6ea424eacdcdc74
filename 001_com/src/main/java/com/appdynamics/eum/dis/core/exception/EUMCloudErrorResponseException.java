package com.appdynamics.eum.dis.core.exception;

public class EUMCloudErrorResponseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public EUMCloudErrorResponseException(String message) {
        super(message);
    }

    public EUMCloudErrorResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
