/*
 * Collects the nine components bound with the VoltronFeign annotation once at injection and
 * applies all of them to a fresh builder on each request. Each get call returns a new builder, so
 * a caller that goes on to configure its builder does not change the ones other callers get. The
 * components themselves are the same instances across all builders.
 */
package com.appdynamics.voltron.rest.client;

import com.google.inject.Inject;
import com.google.inject.Provider;

import feign.Client;
import feign.Contract;
import feign.Feign;
import feign.Request;
import feign.RequestInterceptor;
import feign.Retryer;
import feign.codec.Decoder;
import feign.codec.Encoder;
import feign.codec.ErrorDecoder;
import feign.slf4j.Slf4jLogger;

import java.util.Set;

/**
 * Provides the Feign builder of a client module, set up with the module's client, contract,
 * codecs, retryer, timeouts, logger and request interceptors.
 */
class FeignBuilderProvider implements Provider<Feign.Builder> {

    private final Client client;
    private final Contract contract;
    private final Encoder encoder;
    private final Decoder decoder;
    private final ErrorDecoder errorDecoder;
    private final Retryer retryer;
    private final Request.Options options;
    private final Slf4jLogger logger;
    /**
     * Every interceptor in this set is applied to each request made by clients built from the
     * provided builder.
     */
    private final Set<RequestInterceptor> requestInterceptors;

    @Inject
    FeignBuilderProvider(@VoltronFeign Client client,
                         @VoltronFeign Contract contract,
                         @VoltronFeign Encoder encoder,
                         @VoltronFeign Decoder decoder,
                         @VoltronFeign ErrorDecoder errorDecoder,
                         @VoltronFeign Retryer retryer,
                         @VoltronFeign Request.Options options,
                         @VoltronFeign Slf4jLogger logger,
                         @VoltronFeign Set<RequestInterceptor> requestInterceptors) {
        this.client = client;
        this.contract = contract;
        this.encoder = encoder;
        this.decoder = decoder;
        this.errorDecoder = errorDecoder;
        this.retryer = retryer;
        this.options = options;
        this.logger = logger;
        this.requestInterceptors = requestInterceptors;
    }

    @Override
    public Feign.Builder get() {
        // Feign.builder() creates a new builder on every call; the options value carries the
        // connect and read timeouts used by the client.
        return Feign.builder()
                .client(client)
                .contract(contract)
                .encoder(encoder)
                .decoder(decoder)
                .errorDecoder(errorDecoder)
                .retryer(retryer)
                .options(options)
                .logger(logger)
                .requestInterceptors(requestInterceptors);
    }
}
