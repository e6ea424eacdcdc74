package com.appdynamics.restuiserviceclient;

/**
 * The HTTP response code, message and body of a controller call. Passed as the result template to
 * the read methods of {@link AControllerRestServiceClient}, it makes them return the response as it
 * came, error responses included, instead of throwing on an error code.
 */
public class DetailedResponse {

    private int responseCode;
    private String responseMessage;
    private String responseBody;

    public DetailedResponse(int responseCode, String responseMessage, String responseBody) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.responseBody = responseBody;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    @Override
    public String toString() {
        return "DetailedResponse{responseCode=" + responseCode + ", responseMessage=" + responseMessage
                + ", responseBody=" + responseBody + "}";
    }
}
