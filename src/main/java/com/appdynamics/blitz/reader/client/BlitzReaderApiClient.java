/*
 * Builds calls to the blitz reader's metric-liveness endpoint through an injected NIO HTTP client.
 * The query is serialized to JSON bytes as the POST body, and the reply bytes are parsed into a
 * MetricLivenessReport. The method returns the built call rather than a report. Serialization and
 * parse failures surface as UncheckedIOException when the call's functions run.
 */
package com.appdynamics.blitz.reader.client;

import com.appdynamics.blitz.reader.api.BlitzReaderApi;
import com.appdynamics.blitz.shared.avro.MetricLivenessQuery;
import com.appdynamics.blitz.shared.avro.MetricLivenessReport;
import com.appdynamics.platform.rest.client.Call;
import com.appdynamics.platform.rest.client.apache.ApacheNioHttpClient;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.http.entity.ContentType;

/**
 * The blitz reader API over HTTP: queries are posted as JSON to the reader endpoint and the JSON
 * reports read back.
 */
public class BlitzReaderApiClient implements BlitzReaderApi {

    /**
     * Path segment handed to the call builder for the liveness request.
     */
    static final String METRIC_LIVENESS_PATH = "metric-liveness";

    /**
     * Unknown properties are ignored, so fields added to the reply don't make parsing fail.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final ApacheNioHttpClient httpClient;

    @Inject
    public BlitzReaderApiClient(ApacheNioHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Call<MetricLivenessReport> getMetricLivenessReport(MetricLivenessQuery metricLivenessQuery) {
        return httpClient.newCallBuilder()
                .path(METRIC_LIVENESS_PATH)
                .method("POST")
                .entity(metricLivenessQuery, ContentType.APPLICATION_JSON, BlitzReaderApiClient::toJson)
                .accept(ContentType.APPLICATION_JSON.getMimeType(), body -> fromJson(body, MetricLivenessReport.class))
                .build();
    }

    private static byte[] toJson(Object value) {
        try {
            return MAPPER.writeValueAsBytes(value);
        } catch (JsonProcessingException e) {
            // Rethrown unchecked so that the method can serve as the entity serializer function.
            throw new UncheckedIOException(e);
        }
    }

    private static <T> T fromJson(byte[] body, Class<T> type) {
        // An absent or empty body yields a null report instead of a parse error.
        if (body == null || body.length == 0) {
            return null;
        }
        try {
            return MAPPER.readValue(body, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
