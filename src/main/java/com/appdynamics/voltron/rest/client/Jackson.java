/*
 * Two providers wrap the same VoltronFeign object mapper in Feign's Jackson encoder and decoder,
 * so request and response bodies share one set of mapper settings. Each get call builds a new
 * encoder or decoder around that mapper.
 */
package com.appdynamics.voltron.rest.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Inject;
import com.google.inject.Provider;

import feign.codec.Decoder;
import feign.codec.Encoder;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;

/**
 * JSON encoding and decoding of request and response bodies with the client module's object
 * mapper.
 */
final class Jackson {

    /**
     * Private constructor: the class only groups the nested providers and is never instantiated.
     */
    private Jackson() {
    }

    static class JacksonEncoderProvider implements Provider<Encoder> {

        private final ObjectMapper mapper;

        @Inject
        JacksonEncoderProvider(@VoltronFeign ObjectMapper mapper) {
            this.mapper = mapper;
        }

        @Override
        public Encoder get() {
            return new JacksonEncoder(mapper);
        }
    }

    static class JacksonDecoderProvider implements Provider<Decoder> {

        private final ObjectMapper mapper;

        @Inject
        JacksonDecoderProvider(@VoltronFeign ObjectMapper mapper) {
            this.mapper = mapper;
        }

        @Override
        public Decoder get() {
            return new JacksonDecoder(mapper);
        }
    }
}
