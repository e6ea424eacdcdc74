package com.appdynamics.actionaas.discovery;

import com.appdynamics.actionaas.model.ActionEnum;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Singleton;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the remote action service that runs an action for an account by asking a Consul agent
 * (HTTP API, {@code /v1/health/service/<name>?passing}) for the healthy instances of the service
 * {@code aas-<action>}: an instance tagged with the account name is preferred over an untagged one.
 * The URI is built from the execution host when one is configured, else from the instance address.
 */
@Singleton
public class ServiceDiscovery implements IServiceDiscovery {

    private static final Logger logger = LoggerFactory.getLogger(ServiceDiscovery.class);

    static final String SERVICE_NAME_PREFIX = "aas-";
    private static final String CONSUL_TOKEN_HEADER = "X-Consul-Token";
    private static final int TIMEOUT_MILLIS = 5000;

    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * @param aasServiceDiscoveryHostName host (and port) of the Consul agent
     * @param aasServiceExecutionHostName host the remote action service is reached at, or empty
     *                                    to use the address the service registered
     * @param aasDiscoveryAclToken        ACL token of the Consul agent, or empty
     * @return the URI of the service, or an empty string when no healthy instance is registered
     */
    @Override
    public String discover(String accountName, ActionEnum action, String aasServiceDiscoveryHostName, String aasServiceExecutionHostName,
                           String aasDiscoveryAclToken) {
        if (StringUtils.isBlank(aasServiceDiscoveryHostName)) {
            logger.warn("ID000377 No AAS service discovery host configured; remote execution of {} is off", action);
            return "";
        }
        String serviceName = SERVICE_NAME_PREFIX + action.name().toLowerCase();
        try {
            JsonNode instance = firstHealthyInstance(aasServiceDiscoveryHostName, serviceName, accountName, aasDiscoveryAclToken);
            if (instance == null) {
                instance = firstHealthyInstance(aasServiceDiscoveryHostName, serviceName, null, aasDiscoveryAclToken);
            }
            if (instance == null) {
                return "";
            }
            JsonNode service = instance.path("Service");
            String host = StringUtils.isNotBlank(aasServiceExecutionHostName) ? aasServiceExecutionHostName : service.path("Address").asText("");
            if (host.isEmpty()) {
                host = instance.path("Node").path("Address").asText("");
            }
            int port = service.path("Port").asInt(0);
            return "http://" + host + (port > 0 ? ":" + port : "");
        } catch (IOException e) {
            logger.error("ID000377 Discovery of service {} for account {} failed", serviceName, accountName, e);
            return "";
        }
    }

    private JsonNode firstHealthyInstance(String discoveryHost, String serviceName, String tag, String aclToken)
            throws IOException {
        StringBuilder url = new StringBuilder("http://").append(discoveryHost)
                .append("/v1/health/service/").append(URLEncoder.encode(serviceName, StandardCharsets.UTF_8.name()))
                .append("?passing=true");
        if (tag != null) {
            url.append("&tag=").append(URLEncoder.encode(tag, StandardCharsets.UTF_8.name()));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("Accept", "application/json");
            if (StringUtils.isNotBlank(aclToken)) {
                connection.setRequestProperty(CONSUL_TOKEN_HEADER, aclToken);
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Service discovery answered " + status + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                JsonNode instances = objectMapper.readTree(in);
                return instances.isArray() && instances.size() > 0 ? instances.get(0) : null;
            }
        } finally {
            connection.disconnect();
        }
    }
}
