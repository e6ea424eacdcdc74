package com.appdynamics.actionaas.exceptions;

/**
 * Thrown when server fails.
 */
public class ServerException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * The HTTP status the action service answered with, or 0 when the failure has none.
     */
    private final int status;

    public ServerException(String message) {
        super(message);
        this.status = 0;
    }

    public ServerException(String message, int status) {
        super(message);
        this.status = status;
    }

    public ServerException(String message, Throwable cause) {
        super(message, cause);
        this.status = 0;
    }

    public ServerException(Throwable cause) {
        super(cause);
        this.status = 0;
    }

    public int getStatus() {
        return status;
    }
}
