/*
 * Turns a failed Feign response into an exception. A body whose first Content-Type is compatible
 * with RestException's media type is read as UTF-8 and deserialized into a RestException;
 * otherwise, or when reading or parsing fails, a NonRestException is built from the method key and
 * response. A 503 status wraps that exception in a RetryableException so Feign's retryer is
 * consulted.
 */
package com.appdynamics.voltron.rest.client;

import com.appdynamics.voltron.rest.utils.RestException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.inject.Inject;

import feign.Response;
import feign.RetryableException;
import feign.codec.ErrorDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;

import javax.ws.rs.core.MediaType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class VoltronErrorDecoder implements ErrorDecoder {
    private static final Logger log = LoggerFactory.getLogger(VoltronErrorDecoder.class);
    private final ObjectMapper mapper;


    @Inject
    VoltronErrorDecoder(@VoltronFeign ObjectMapper mapper) {
        this.mapper = mapper;
    }


    @Override
    public Exception decode(String methodKey, Response response) {
        RuntimeException exception = null;
        Collection<String> contentTypes = response.headers().get("Content-Type");
        if (contentTypes != null && !contentTypes.isEmpty()) {
            // Only the first Content-Type value is examined; any others are ignored.
            String contentType = contentTypes.iterator().next();
            if (MediaType.valueOf(contentType).isCompatible(RestException.mediaType())) {
                String errorText = null;
                if (response.body() != null) {
                    // Try-with-resources closes the body stream on both success and failure.
                    try (InputStream input = response.body().asInputStream()) {
                        errorText = CharStreams.toString(new InputStreamReader(input, Charsets.UTF_8));
                        exception = mapper.readValue(errorText, RestException.class);
                    } catch (IOException e) {
                        // A null errorText means reading the stream failed; otherwise the text was
                        // read but Jackson could not map it.
                        if (errorText == null) {
                            log.warn("Could not read exception payload", e);
                        } else {
                            log.warn("Could not parse exception payload " + errorText, e);
                        }
                    }
                }
            }
        }

        if (exception == null) {
            exception = new NonRestException(methodKey, response);
        }

        // For example, a 503 with a RestException body yields a RetryableException whose cause is
        // that RestException, with a null retry-after date so the retryer sets the delay; any
        // other status returns the exception itself.
        return (!isRetryableException(response))
            ? exception
            : new RetryableException(
            "Request " + methodKey + " " + response.status() + " " + response.reason(),
            exception,
            null);
    }


    private boolean isRetryableException(Response response) {
        // Only a 503 Service Unavailable response is treated as retryable.
        return response.status() == javax.ws.rs.core.Response.Status.SERVICE_UNAVAILABLE.getStatusCode();
    }
}
