package com.appdynamics.voltron.rest.utils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Throwables;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * An error of a REST call with its HTTP status, an error code and a message. It travels between
 * services as a JSON body of the media type {@link #mediaType()}; the stack trace of the cause is
 * included only when asked for.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private static final MediaType MEDIA_TYPE = new MediaType("application", "vnd.appd.error+json");

    private final int statusCode;
    private final String code;
    private final String details;

    public RestException(int statusCode, String code, String message) {
        this(statusCode, code, message, null, false);
    }

    /**
     * When includeException is set and a cause is given, its stack trace is sent as details.
     */
    public RestException(int statusCode, String code, String message, Throwable cause, boolean includeException) {
        super(message, cause);
        this.statusCode = statusCode;
        this.code = code;
        this.details = (includeException && cause != null) ? Throwables.getStackTraceAsString(cause) : null;
    }

    @JsonCreator
    RestException(@JsonProperty("statusCode") int statusCode, @JsonProperty("code") String code,
                  @JsonProperty("message") String message, @JsonProperty("details") String details) {
        super(message);
        this.statusCode = statusCode;
        this.code = code;
        this.details = details;
    }

    public static MediaType mediaType() {
        return MEDIA_TYPE;
    }

    @JsonProperty("statusCode")
    public int getStatusCode() {
        return statusCode;
    }

    @JsonProperty("code")
    public String getCode() {
        return code;
    }

    @JsonProperty("message")
    @Override
    public String getMessage() {
        return super.getMessage();
    }

    @JsonProperty("details")
    public String getDetails() {
        return details;
    }

    /**
     * The HTTP response that carries this error.
     */
    @JsonIgnore
    public Response getResponse() {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("statusCode", statusCode);
        body.put("code", code);
        body.put("message", getMessage());
        if (details != null) {
            body.put("details", details);
        }
        return Response.status(statusCode).type(MEDIA_TYPE).entity(body).build();
    }
}
