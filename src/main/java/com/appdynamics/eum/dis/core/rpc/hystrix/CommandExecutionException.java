package com.appdynamics.eum.dis.core.rpc.hystrix;

/**
 * Thrown by a command when its work failed; the cause is the failure of the work.
 */
public class CommandExecutionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CommandExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
