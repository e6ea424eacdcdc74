/*
 * HTTP client of an external anomaly detection service. init builds one shared HttpClient,
 * onEntitiesChanged posts each change as a JSON body without waiting for the answer, and
 * getConfigStatus blocks on a GET and parses the body as an int. The service URL is read again on
 * every call, so a configuration change applies to the next request. With no client yet or a blank
 * URL, changes are dropped and the status is 0.
 */
package com.appdynamics.pi.impl;

import com.appdynamics.pi.api.AnomalyDetectionService;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client of the anomaly detection service at the URL of "anomaly.detection.service.url". Entity
 * changes are posted to it as JSON; the configuration status of an application is read from it.
 * Nothing is sent before init() ran or while no URL is configured.
 */
@Singleton
public class AnomalyDetectionServiceImpl implements AnomalyDetectionService {

    private static final Logger LOGGER = LoggerFactory.getLogger(AnomalyDetectionServiceImpl.class);

    /**
     * Used both as the connect timeout and as the timeout of each request.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(10);

    private final IConfigurationManagerInternal configurationManager;
    private final ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Null until init runs; volatile so that callers on other threads see the client that init
     * built.
     */
    private volatile HttpClient httpClient;

    @Inject
    public AnomalyDetectionServiceImpl(IConfigurationManagerInternal configurationManager) {
        this.configurationManager = configurationManager;
    }

    @Override
    public synchronized void init() {
        // The client is built once even if init runs again; synchronized keeps two concurrent
        // inits from building two clients.
        if (httpClient == null) {
            httpClient = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();
        }
        String url = getServiceUrl();
        if (url == null) {
            LOGGER.warn("Anomaly detection is enabled but anomaly.detection.service.url is not set; entity changes are not sent");
        } else {
            LOGGER.info("Anomaly detection service client started for {}", url);
        }
    }

    @Override
    public void onEntitiesChanged(EntityType entityType, ApplicationMetricTreeEventType changeType, long accountId,
                                  long applicationId, Set<Long> entityIds) {
        // Read into a local so that the null check and the send use the same client.
        HttpClient client = httpClient;
        String url = getServiceUrl();
        if (client == null || url == null || entityIds == null || entityIds.isEmpty()) {
            return;
        }
        Map<String, Object> change = new LinkedHashMap<>();
        change.put("entityType", entityType.name());
        change.put("changeType", changeType == null ? null : changeType.name());
        change.put("accountId", accountId);
        change.put("applicationId", applicationId);
        // A sorted copy, so the JSON lists ids in ascending order: ids {7, 3} are sent as [3, 7].
        change.put("entityIds", new TreeSet<>(entityIds));
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url + "/entities/changes"))
                    .timeout(TIMEOUT)
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofByteArray(objectMapper.writeValueAsBytes(change)))
                    .build();
            // Returns at once, so the caller never waits for the service; a failure or a status of
            // 300 or more is only logged.
            client.sendAsync(request, HttpResponse.BodyHandlers.discarding()).whenComplete((response, error) -> {
                if (error != null) {
                    LOGGER.warn("Failed to send entity change {} to anomaly detection service", change, error);
                } else if (response.statusCode() >= 300) {
                    LOGGER.warn("Anomaly detection service answered {} to entity change {}", response.statusCode(), change);
                }
            });
        } catch (IOException | IllegalArgumentException e) {
            // Jackson's write errors are IOExceptions, and a malformed URL makes URI.create throw
            // IllegalArgumentException; in either case the change is logged and dropped.
            LOGGER.warn("Failed to send entity change {} to anomaly detection service", change, e);
        }
    }

    @Override
    public int getConfigStatus(long applicationId) {
        HttpClient client = httpClient;
        String url = getServiceUrl();
        if (client == null || url == null) {
            return 0;
        }
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url + "/applications/" + applicationId + "/status"))
                    .timeout(TIMEOUT)
                    .GET()
                    .build();
            // Blocks the calling thread until the answer arrives or the request timeout runs out.
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                return 0;
            }
            // The body must be integer text, with surrounding whitespace trimmed, so "2\n" gives
            // 2. A non-number throws NumberFormatException, which is an IllegalArgumentException,
            // so it is logged and 0 is returned.
            return Integer.parseInt(response.body().trim());
        } catch (IOException | IllegalArgumentException e) {
            LOGGER.warn("Failed to read anomaly detection status of application {}", applicationId, e);
            return 0;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that code further up the thread still sees the
            // interruption.
            Thread.currentThread().interrupt();
            return 0;
        }
    }

    private String getServiceUrl() {
        String url = configurationManager.getAnomalyDetectionServiceUrl();
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        url = url.trim();
        // Trims the value and drops one trailing slash, so " x/ " becomes "x" while "x//" becomes
        // "x/".
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
