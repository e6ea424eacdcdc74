package com.appdynamics.blitz.client;

import com.appdynamics.blitz.shared.config.BlitzClientConfiguration;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * Client of the blitz metric store: registers the controller as a metric source.
 */
public class BlitzClient {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpClient httpClient;

    public BlitzClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Registers a source under the given key at the registration endpoint of the configuration.
     *
     * @return true when blitz accepted the source
     * @throws BlitzClientException when blitz answers with an error status
     * @throws IOException          when blitz cannot be reached
     */
    public boolean createSource(String sourceKey, BlitzClientConfiguration configuration) throws IOException {
        HttpPost post = new HttpPost(registrationUrl(configuration));
        ObjectNode body = MAPPER.createObjectNode();
        body.put("sourceKey", sourceKey);
        post.setEntity(new StringEntity(MAPPER.writeValueAsString(body), ContentType.APPLICATION_JSON));
        try {
            HttpResponse response = httpClient.execute(post);
            int status = response.getStatusLine().getStatusCode();
            String responseBody = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
            if (status < 200 || status >= 300) {
                throw new BlitzClientException("Blitz refused source " + sourceKey + ": HTTP " + status + " " + responseBody);
            }
            return true;
        } finally {
            post.releaseConnection();
        }
    }

    private static String registrationUrl(BlitzClientConfiguration configuration) {
        boolean ssl = Boolean.TRUE.equals(configuration.getSslEnabled());
        String uri = configuration.getRegistrationUri() == null ? "" : configuration.getRegistrationUri();
        if (!uri.isEmpty() && !uri.startsWith("/")) {
            uri = "/" + uri;
        }
        return (ssl ? "https://" : "http://") + configuration.getRegistrationHost() + ":"
                + configuration.getRegistrationPort() + uri;
    }
}
