package com.appdynamics.eum.dis.core.exception;

public class EUMCloudErrorResponseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ResponseStatus responseStatus;

    public EUMCloudErrorResponseException(String message) {
        super(message);
        this.responseStatus = new ResponseStatus(null, message);
    }

    public EUMCloudErrorResponseException(String message, Throwable cause) {
        super(message, cause);
        this.responseStatus = new ResponseStatus(null, message);
    }

    public EUMCloudErrorResponseException(ResponseStatus responseStatus) {
        super(responseStatus.getStatusMessage());
        this.responseStatus = responseStatus;
    }

    /**
     * @return the error status the EUM cloud answered with
     */
    public ResponseStatus getResponseStatus() {
        return responseStatus;
    }

    /**
     * The error status of an EUM cloud response: a status code, when the cloud gave one, and a
     * message for the user.
     */
    public static class ResponseStatus implements java.io.Serializable {

        private static final long serialVersionUID = 1L;

        private final String statusCode;
        private final String statusMessage;

        public ResponseStatus(String statusCode, String statusMessage) {
            this.statusCode = statusCode;
            this.statusMessage = statusMessage;
        }

        public String getStatusCode() {
            return statusCode;
        }

        public String getStatusMessage() {
            return statusMessage;
        }
    }
}
