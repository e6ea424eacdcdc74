package com.appdynamics.controller.piidelete.dto;

/**
 * The body of an error response of the PII delete API.
 */
public class Error {

    private String message;
    private String detail;

    public Error() {
    }

    /**
     * @param message what failed
     * @param cause   the exception behind it, may be null
     */
    public Error(String message, Throwable cause) {
        this.message = message;
        this.detail = cause == null ? null : cause.toString();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
