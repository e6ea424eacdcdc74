/*
 * Picks documents by the lower-cased suffix of their path, then parses the bytes as one JSON
 * object into a map with an object mapper that the instance keeps for every call.
 */
package com.appdynamics.voltron.configuration.providers;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.util.Locale;
import java.util.Map;

/**
 * Reads configuration documents whose path ends in ".json".
 */
public class JsonDeserializer implements Deserializer {

    private final ObjectMapper mapper = new ObjectMapper();

    @Override
    public boolean canDeserialize(URI uri) {
        String path = uri.getPath();
        // A URI with no path, such as an opaque one, is never matched, while a path like
        // "Config.JSON" matches because of the lower-casing.
        return path != null && path.toLowerCase(Locale.ROOT).endsWith(".json");
    }

    @Override
    public Map<String, Object> deserialize(byte[] content) throws IOException {
        return mapper.readValue(content, new TypeReference<Map<String, Object>>() { });
    }
}
