package com.appdynamics.common.util.configuration;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Reads configuration documents.
 */
public final class Reader {

    /**
     * The JSON mapper of configuration documents: properties it does not know are ignored, so a
     * document written by a newer version can still be read.
     */
    public static final ObjectMapper DEFAULT_JSON_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private Reader() {
    }
}
