/*
 * Builds Feign HTTP proxies for JAX-RS-annotated resource interfaces that call a friend
 * controller. The constructor creates one Apache HTTP client with connection limits from the
 * configuration service, and every proxy built by getResource shares it. Each proxy gets JSON
 * encoding and decoding, plus connect and read timeouts read at build time. It also gets a target
 * that adds the API key and fixed headers to each request, and an error decoder that turns 403 and
 * 500 replies into the controller's own exceptions.
 */
package com.fenvetra.ee.controller.beans.federation;

import com.appdynamics.apm.federation.api.FederatedFriendConfig;
import com.appdynamics.apm.federation.api.FederationConfigurationService;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;

import feign.Feign;
import feign.FeignException;
import feign.Request;
import feign.RequestTemplate;
import feign.Response;
import feign.Target;
import feign.codec.ErrorDecoder;
import feign.httpclient.ApacheHttpClient;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;
import feign.jaxrs.JAXRSContract;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

public class FederationResourceBuilder
{
    static final String HEADER_APPD_API_KEY = "X-Appd-Api-Key";
    /**
     * Every proxy from this builder shares this client, so all friend calls draw from one
     * connection pool.
     */
    private final ApacheHttpClient apacheHttpClient;
    private final FederationConfigurationService configurationService;

    @Inject
    FederationResourceBuilder(FederationConfigurationService configurationService) {
        // These limits are read only here, so changing them takes a new builder instance. The
        // per-route limit caps connections to one host and port; the total limit caps them all.
        int maxConnectionsPerRoute = configurationService.getFederationMaximumConnectionsPerRoute();
        int maxConnectionsTotal = configurationService.getFederationMaximumConnectionsTotal();
        this.configurationService = configurationService;
        CloseableHttpClient httpClient = HttpClientBuilder.create()
                .setMaxConnPerRoute(maxConnectionsPerRoute)
                .setMaxConnTotal(maxConnectionsTotal)
                .build();
        this.apacheHttpClient = new ApacheHttpClient(httpClient);
    }

    private class FederationAPIKeyAuthTarget<T> extends Target.HardCodedTarget<T>
    {
        private String apiKey;

        public FederationAPIKeyAuthTarget(Class<T> type, String url, String apiKey)
        {
            super(type, "FederationApiKeyAuthTarget", url);
            this.apiKey = apiKey;
        }


        /**
         * Feign calls apply for every request, so these headers are set on each call before the
         * template becomes the final Request.
         */
        @Override
        public Request apply(RequestTemplate input)
        {
            input.header("Content-Type", "application/json");
            input.header(HEADER_APPD_API_KEY, this.apiKey);
            input.header("Cache-Control", "no-cache");
            return super.apply(input);
        }
    }


    /**
     * Unpacks protocol, host, port and API key from the friend configuration and delegates to the
     * overload below.
     */
    public <T> T getResource(Class<T> resourceType, FederatedFriendConfig friendConfig, String uri) {
        return getResource(resourceType, friendConfig.getFriendControllerProtocol(), friendConfig.getFriendControllerHost(), friendConfig.getFriendControllerPort(), friendConfig.getFriendApiKey(), uri);
    }

    public <T> T getResource(Class<T> resourceType, String friendControllerProtocol, String friendControllerHost, int friendControllerPort, String friendApiKey, String uri)
    {
		// The uri is appended directly after the port with no separator, so it must begin with a
		// slash.
		final String url = String.format("%s://%s:%s%s", friendControllerProtocol, friendControllerHost, friendControllerPort, uri);
		// Unlike the connection limits, the timeouts are read on each call, so new values apply to
		// resources built after a change.
		int readTimeOutMs = configurationService.getFederationResourceReadTimeOutMs();
        int connectTimeOutMs = configurationService.getFederationResourceConnectTimeOutMs();
		// JAXRSContract reads the JAX-RS annotations on resourceType to map its methods to HTTP
		// requests.
		return Feign.builder()
				.contract(new JAXRSContract())
				.encoder(new JacksonEncoder())
				.decoder(new JacksonDecoder())
				.errorDecoder(new FederationErrorDecoder())
				.client(this.apacheHttpClient)
				.options(new Request.Options(connectTimeOutMs, readTimeOutMs))
	            .target(new FederationAPIKeyAuthTarget<T>(resourceType, url, friendApiKey));
	}

    private class FederationErrorDecoder implements ErrorDecoder
    {

        @Override
        public Exception decode(String methodKey, Response response)
        {
            // Only 403 and 500 get dedicated exception types, each with a message of status code
            // and reason phrase.
            if (response.status() == javax.ws.rs.core.Response.Status.FORBIDDEN.getStatusCode())
            {
                return new PermissionException(response.status() + " - " + response.reason());
            }
            else if (response.status() == javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR.getStatusCode())
            {
                return new InternalServerException(response.status() + " - " + response.reason());
            }
            // Any other error status falls back to Feign's standard exception, built from the
            // method key and the response.
            return FeignException.errorStatus(methodKey, response);
        }

    }

}
