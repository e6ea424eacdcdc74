/*
 * Implements DISClient over an injected Apache NIO HTTP client by building a POST call that sends
 * a protobuf-serialized metric request for one machine and parses the reply into a
 * MetricDataResponse. The endpoint comes from DISEndpointSupplier per account, and the path is
 * derived from the machine id. Basic authorization and a Client-Id header are added to the call.
 * The built Call is returned without being executed here, and the other two upload methods always
 * throw UnsupportedOperationException.
 */
package com.fenvetra.ee.controller.beans.analytics.disclient;

import appdynamics.pb.AppAgentMetricData;

import com.appdynamics.platform.rest.client.Call;
import com.appdynamics.platform.rest.client.Endpoint;
import com.appdynamics.platform.rest.client.apache.ApacheNioHttpClient;
import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.google.inject.Inject;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.function.Function;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.ContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DISRestClient implements DISClient {
    private static final Logger log = LoggerFactory.getLogger(DISRestClient.class);

    private static final String AUTH_SEPARATOR = ":";
    private static final String PATH_SEPARATOR = "/";
    private static final String AUTH_TEMPLATE = "Basic %s";
    private static final String AUTH_PREFIX = "singularity-agent@";
    private static final String BASE_PATH = "/controller/instance/";
    private static final String CLIENT_ID_HEADER_NAME = "Client-Id";

    /**
     * Appended to the machine base path, giving for example /controller/instance/42/metrics_PB_2.
     */
    private static final String PROTO_METRICS_MAPLESS_PATH_SUFFIX = "metrics_PB_2";

    @Nonnull
    private final ApacheNioHttpClient client;
    @Nonnull
    private final DISEndpointSupplier endpointSupplier;

    @Inject
    public DISRestClient(ApacheNioHttpClient client, DISEndpointSupplier endpointSupplier) {
        this.client = client;
        this.endpointSupplier = endpointSupplier;
    }

    //Converters
    private static final Function<AppAgentMetricData.MetricDataRequest, byte[]> protoRequestSerializer =
            request -> request.toByteArray();

    /**
     * Parses response bytes as protobuf; a parse failure is rethrown unchecked, since a Function
     * cannot throw the checked InvalidProtocolBufferException.
     */
    private static final Function<byte[], AppAgentMetricData.MetricDataResponse> protoResponseDeSerializer =
            bytes -> {
                try {
                    return AppAgentMetricData.MetricDataResponse.parseFrom(bytes);
                } catch (InvalidProtocolBufferException e) {
                    throw new RuntimeException(e);
                }
            };

    @Override
    public Call<AppAgentMetricData.MetricDataResponse> uploadProtoBufSerializedMetricsMapLess(String accountName, String password,
            int clientId, long machineId, AppAgentMetricData.MetricDataRequest metricDataRequest) {
        // Arguments are validated before any endpoint lookup. A blank account name, a null
        // request, or a request whose own account key is blank throws instead of producing a Call.
        Preconditions.checkArgument(StringUtils.isNotBlank(accountName), "accountName can't be blank");
        Preconditions.checkNotNull(metricDataRequest, "MetricDataRequest can't be null");
        Preconditions.checkArgument(StringUtils.isNotBlank(metricDataRequest.getAccountKey()), "AccountKey can't be blank");
        return client.newCallBuilder()
                .endpoint(getEndpointForAccount(accountName))
                .path(getBasePath(machineId) + PROTO_METRICS_MAPLESS_PATH_SUFFIX)
                .method("POST")
                .header("Authorization", buildAuthHeader(accountName, password))
                .header(CLIENT_ID_HEADER_NAME, String.valueOf(clientId))
                .entity(metricDataRequest, ContentType.APPLICATION_OCTET_STREAM, protoRequestSerializer)
                .accept("text/plain", protoResponseDeSerializer)
                .build();
    }

    @Override
    public Call<AppAgentMetricData.MetricDataResponse> uploadJavaSerializedMetrics(String accountName, long machineId,
            AppAgentMetricData.MetricDataRequest metricDataRequest) {
        throw new UnsupportedOperationException("Client impl not available for uploadJavaSerializedMetrics");
    }

    @Override
    public Call<AppAgentMetricData.MetricDataResponse> uploadProtoBufSerializedMetrics(String accountName, long machineId,
            AppAgentMetricData.MetricDataRequest metricDataRequest) {
        throw new UnsupportedOperationException("Client impl not available for uploadProtoBufSerializedMetrics");
    }


    private Endpoint getEndpointForAccount(String account) {
        // A supplier that returns null for the account fails here with a NullPointerException,
        // rather than building a call with no endpoint.
        return Preconditions.checkNotNull(endpointSupplier.get(account), "Endpoint provided by the supplier is null!");
    }

    private String getBasePath(long machineId) {
        // Yields BASE_PATH, then the machine id, then a trailing slash, ready for a suffix; 42
        // gives /controller/instance/42/.
        return String.format("%s%d%s", BASE_PATH, machineId, PATH_SEPARATOR);
    }

    private String buildAuthHeader(String accountName, String password) {
        // Prefixes the account with singularity-agent@ and joins the password after a colon. That
        // UTF-8 text is encoded as Base64 and wrapped as "Basic <encoded>"; for account acme and
        // password pw, the encoded text is singularity-agent@acme:pw.
        return String.format(AUTH_TEMPLATE, BaseEncoding.base64()
                .encode((AUTH_PREFIX + accountName + AUTH_SEPARATOR + password).getBytes
                        (Charsets.UTF_8)));
    }

}
