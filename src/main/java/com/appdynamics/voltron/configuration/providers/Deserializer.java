package com.appdynamics.voltron.configuration.providers;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

/**
 * Reads the content of a configuration document into the raw configuration map.
 */
public interface Deserializer {

    /**
     * Whether this deserializer reads the format of the document at the given URI.
     */
    boolean canDeserialize(URI uri);

    Map<String, Object> deserialize(byte[] content) throws IOException;
}
