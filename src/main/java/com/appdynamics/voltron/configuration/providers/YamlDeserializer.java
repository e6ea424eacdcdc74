/*
 * Matches ".yml" and ".yaml" paths without regard to case. It parses the bytes as a YAML mapping
 * with a Jackson mapper backed by the YAML factory, giving the same raw map shape as the JSON
 * reader.
 */
package com.appdynamics.voltron.configuration.providers;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.IOException;
import java.net.URI;
import java.util.Locale;
import java.util.Map;

/**
 * Reads configuration documents whose path ends in ".yml" or ".yaml".
 */
public class YamlDeserializer implements Deserializer {

    private final ObjectMapper mapper = new ObjectMapper(new YAMLFactory());

    @Override
    public boolean canDeserialize(URI uri) {
        String path = uri.getPath();
        // A URI without a path, such as an opaque one, is never matched, and this check keeps
        // toLowerCase from being called on null.
        if (path == null) {
            return false;
        }
        String lowerCasePath = path.toLowerCase(Locale.ROOT);
        return lowerCasePath.endsWith(".yml") || lowerCasePath.endsWith(".yaml");
    }

    @Override
    public Map<String, Object> deserialize(byte[] content) throws IOException {
        return mapper.readValue(content, new TypeReference<Map<String, Object>>() { });
    }
}
