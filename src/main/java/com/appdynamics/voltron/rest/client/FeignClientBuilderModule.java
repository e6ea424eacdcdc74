package com.appdynamics.voltron.rest.client;

import com.appdynamics.voltron.rest.client.impl.urlconn.UrlConnectionClientModule;
import com.appdynamics.voltron.rest.client.ssl.FeignSslClientModule;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.PrivateModule;
import com.google.inject.Scopes;
import com.google.inject.TypeLiteral;
import com.google.inject.binder.LinkedBindingBuilder;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;

import feign.Client;
import feign.Contract;
import feign.Feign;
import feign.Request;
import feign.RequestInterceptor;
import feign.Retryer;
import feign.codec.Decoder;
import feign.codec.Encoder;
import feign.codec.ErrorDecoder;
import feign.jaxrs.JAXRSContract;
import feign.slf4j.Slf4jLogger;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import lombok.NonNull;

/**
 * Configure Voltron REST client runtime. *Must* be overridden and extended to configure REST client components. 
 * The primary component that must be defined is {@link #configureBaseUrl(com.google.inject.binder.LinkedBindingBuilder)}, as it defines the service endpoint host(+port) all
 * of the clients built from this module will talk to.
 */
public abstract class FeignClientBuilderModule extends PrivateModule {

    /**
     * Retry defaults: wait 100 ms first and at most 1000 ms between attempts, up to
     * DEFAULT_MAX_RETRIES attempts. Feign's default retryer lengthens the interval after each
     * attempt up to that cap.
     */
    private static final long DEFAULT_INITIAL_RETRY_PERIOD = TimeUnit.MILLISECONDS.toMillis(100);
    private static final long DEFAULT_MAX_RETRY_PERIOD = TimeUnit.SECONDS.toMillis(1);
    @VisibleForTesting
    protected static final int DEFAULT_MAX_RETRIES = 5;

    /**
     * 20000 ms connect and 120000 ms read. Both fit in the int casts in configureOptions.
     */
    private static final long DEFAULT_CONNECT_TIMEOUT = TimeUnit.SECONDS.toMillis(20);
    private static final long DEFAULT_READ_TIMEOUT = TimeUnit.SECONDS.toMillis(120);
    /**
     * Set only at the start of configure(), so addRequestInterceptor() works only from hooks
     * called during configure().
     */
    private Multibinder<RequestInterceptor> requestInterceptorsBinder;
    private String clientName;

    /**
     * @param clientName the name of this client, used to provide the service factory key for the client.
     *                   This allows multiple clients to be created and registered by name.
     */
    public FeignClientBuilderModule(@NonNull String clientName) {
        this.clientName = clientName;
    }


    @Override
    protected final void configure() {
        requestInterceptorsBinder =
            Multibinder.newSetBinder(binder(), RequestInterceptor.class, VoltronFeign.class);

        // Every binding is annotated with @VoltronFeign so it cannot clash with the application's
        // own unannotated ObjectMapper, Encoder and similar bindings.
        configureObjectMapper(bind(ObjectMapper.class).annotatedWith(VoltronFeign.class));

        bind(Contract.class).annotatedWith(VoltronFeign.class).to(JAXRSContract.class);

        bind(Slf4jLogger.class).annotatedWith(VoltronFeign.class).toInstance(new Slf4jLogger());

        configureErrorDecoder(bind(ErrorDecoder.class).annotatedWith(VoltronFeign.class));
        configureEncoder(bind(Encoder.class).annotatedWith(VoltronFeign.class));
        configureDecoder(bind(Decoder.class).annotatedWith(VoltronFeign.class));

        configureRetryer(bind(Retryer.class).annotatedWith(VoltronFeign.class));

        configureOptions(bind(Request.Options.class).annotatedWith(VoltronFeign.class));

        configureGzipCompression(bind(boolean.class).annotatedWith(VoltronFeignGzip.class));

        // The SSL module receives the keys it must bind. The values are Optional, so an absent
        // value leaves the choice to the client implementation.
        install(buildSslModule(
            Key.get(new TypeLiteral<Optional<HostnameVerifier>>() {
            }, VoltronFeign.class),
            Key.get(new TypeLiteral<Optional<SSLContext>>() {
            }, VoltronFeign.class)));

        install(buildClientImplModule(Key.get(Client.class, VoltronFeign.class)));

        configureProxy(bind(new TypeLiteral<Optional<ProxyConfig>>() {
        }).annotatedWith(VoltronFeign.class));

        // Runs after the standard bindings. Subclasses may add keys here but cannot rebind ones
        // already bound.
        configureClientBuilder();

        configureBaseUrl(bind(String.class).annotatedWith(RestClientBaseUrl.class));

        configureFeignBuilderProvider(bind(Feign.Builder.class).annotatedWith(VoltronFeign.class));

        // Only the named factory leaves this private module, so builder modules with different
        // names can share one injector. Two modules with the same clientName expose the same key,
        // and Guice rejects the duplicate.
        Key<FeignServiceFactory> serviceFactoryKey = getServiceFactoryKeyForClient(clientName);
        configureServiceFactory(bind(serviceFactoryKey));
        expose(serviceFactoryKey);
    }


    protected Module buildClientImplModule(Key<Client> clientKey) {
        return new UrlConnectionClientModule(clientKey);
    }


    protected void configureEncoder(LinkedBindingBuilder<Encoder> bindEncoder) {
        bindEncoder.toProvider(Jackson.JacksonEncoderProvider.class);
    }


    protected void configureErrorDecoder(LinkedBindingBuilder<ErrorDecoder> bindDecoder) {
        bindDecoder.to(VoltronErrorDecoder.class);
    }


    protected void configureDecoder(LinkedBindingBuilder<Decoder> bindDecoder) {
        bindDecoder.toProvider(Jackson.JacksonDecoderProvider.class);
    }


    protected void configureObjectMapper(LinkedBindingBuilder<ObjectMapper> bindObjectMapper) {
        // Links the annotated key to a plain ObjectMapper in singleton scope, so the encoder,
        // decoder and error decoder share one mapper.
        bindObjectMapper.to(ObjectMapper.class).in(Scopes.SINGLETON);
    }


    protected void configureClientBuilder() {
        // nothing by default; subclasses can override to add further bindings
    }


    /**
     * Subclasses *must* implement this method.
     *
     * @param bindBaseUrl binding builder for the base URL all clients of this module use
     */
    protected abstract void configureBaseUrl(LinkedBindingBuilder<String> bindBaseUrl);


    /**
     * For each REST interface class, the class is associated with the service key annotated by name=clientName
     * and Guice will lookup the key to construct service proxies. This value can be overridden.
     *
     * @param bind binding builder for the service factory
     */
    protected void configureServiceFactory(LinkedBindingBuilder<FeignServiceFactory> bind) {
        // A singleton, so all services of this client share one factory.
        bind.to(DefaultFeignServiceFactory.class).in(Scopes.SINGLETON);
    }


    /**
     * Binds the {@link Feign.Builder} used to construct service proxies. This method
     * should only be overridden if you want to use a different builder provider.
     *
     * @param bind binding builder for the Feign builder
     */
    protected void configureFeignBuilderProvider(LinkedBindingBuilder<Feign.Builder> bind) {
        bind.toProvider(FeignBuilderProvider.class).in(Scopes.SINGLETON);
    }


    /**
     * Final and valid only while configure() is running, because the binder field is null before
     * that.
     */
    protected final LinkedBindingBuilder<RequestInterceptor> addRequestInterceptor() {
        return requestInterceptorsBinder.addBinding();
    }


    protected void configureGzipCompression(LinkedBindingBuilder<Boolean> bindGzipEnabled) {
        // Gzip is off unless a subclass binds true.
        bindGzipEnabled.toInstance(Boolean.FALSE);
    }


    protected void configureRetryer(LinkedBindingBuilder<Retryer> bind) {
        bind.toInstance(VoltronRetryer.createWithDefaultRetryer(
            DEFAULT_INITIAL_RETRY_PERIOD,
            DEFAULT_MAX_RETRY_PERIOD,
            DEFAULT_MAX_RETRIES));
    }


    protected void configureOptions(LinkedBindingBuilder<Request.Options> bind) {
        // Both casts fit in an int: 20000 and 120000.
        bind.toInstance(new Request.Options(
            (int) DEFAULT_CONNECT_TIMEOUT,
            (int) DEFAULT_READ_TIMEOUT
        ));
    }


    protected Module buildSslModule(Key<Optional<HostnameVerifier>> hostnameVerifierKey, Key<Optional<SSLContext>> sslContextKey) {
        return new FeignSslClientModule(hostnameVerifierKey, sslContextKey);
    }


    protected void configureProxy(LinkedBindingBuilder<Optional<ProxyConfig>> bind) {
        // Absent means no proxy is used.
        bind.toInstance(Optional.<ProxyConfig>absent());
    }


    /**
     * Static so FeignClientServicesModule can compute the same key from the client name alone.
     */
    public static Key<FeignServiceFactory> getServiceFactoryKeyForClient(String clientName) {
        return Key.get(FeignServiceFactory.class, Names.named(clientName));
    }

}
