package com.appdynamics.eum.dis.core.rpc.eumcloud;

/**
 * A request to the EUM cloud could not be sent or its response could not be read.
 */
public class RESTClientException extends Exception {

    private static final long serialVersionUID = 1L;

    public RESTClientException(String message) {
        super(message);
    }

    public RESTClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
