package com.appdynamics.eum.dis.core.rpc.hystrix;

/**
 * Recovers the failure of the work from the exception a command threw.
 */
public class HystrixExceptionHelper {

    /**
     * @return the cause when e only wraps the failure of a command's work, and e otherwise
     */
    public Exception unwrapHystrixRuntimeException(Exception e) {
        Throwable current = e;
        while (current instanceof CommandExecutionException && current.getCause() != null) {
            current = current.getCause();
        }
        if (current instanceof Exception) {
            return (Exception) current;
        }
        return new RuntimeException(current);
    }
}
