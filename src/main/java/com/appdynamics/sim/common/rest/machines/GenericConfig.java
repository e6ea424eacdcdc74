/*
 * Holds a map of config values whose types vary per name, converting one entry at a time to a
 * typed object through a Jackson ObjectMapper. The mapper comes from the public constructor or the
 * Builder, or is injected by Jackson after the JSON creator runs; if still missing,
 * getObjectMapper builds a default one. Equality, hashing and toString use a normalized map made
 * lazily by writing rawConfig to JSON and reading it back, so a map holding typed objects and one
 * holding their JSON forms can compare equal.
 */
package com.appdynamics.sim.common.rest.machines;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.voltron.serialization.SimDtoSerializationModule;
import com.fasterxml.jackson.annotation.JacksonInject;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to wrap entity configs that can have varying schemas.
 */
@TSCodeGen(exclude = true)
@UiCodeGen
public class GenericConfig {

    private static final Logger log = LoggerFactory.getLogger(GenericConfig.class);

    /**
     * The shared empty instance wraps Collections.emptyMap(), which is immutable, and a plain
     * ObjectMapper.
     */
    public static final GenericConfig EMPTY = new GenericConfig(Collections.emptyMap(), new ObjectMapper());

    /* Raw config values keyed by config name. */
    private final Map<String, Object> rawConfig;

    /* Injected during deserialization; used to convert raw configs to typed ones via
       ObjectMapper.convertValue() and to serialize this config.
     */
    @JacksonInject
    @JsonIgnore
    private transient volatile ObjectMapper objectMapper;

    /* rawConfig in normalized form, used for `equals`, `hashCode` and `toString`. */
    private transient volatile Map<String, Object> deserialized; // created lazily on demand

    public GenericConfig (
            @lombok.NonNull Map<String, Object> rawConfig, @lombok.NonNull ObjectMapper objectMapper) {
        this.rawConfig = rawConfig;
        this.objectMapper = objectMapper;
    }

    @JsonCreator
    private GenericConfig(@JsonProperty("rawConfig") @NonNull Map<String, Object> rawConfig) {
        this.rawConfig = rawConfig;
        // A map read from JSON already holds only JSON-shaped values, so it serves as its own
        // normalized form and skips the round trip.
        this.deserialized = rawConfig;
        // objectMapper is null here and gets injected by Jackson.
    }

    /**
     * A missing key and a key mapped to null both give absent; otherwise convertValue maps the raw
     * value to configType and throws IllegalArgumentException when it cannot.
     */
    public <T> Optional<T> of(String configName, TypeReference<T> configType) {
        Object config = rawConfig.get(configName);
        if (config == null) {
            return Optional.absent();
        } else {
            return Optional.of(getObjectMapper().convertValue(config, configType));
        }
    }

    public <T> Optional<T> of(String configName, Class<T> configType) {
        Object config = rawConfig.get(configName);
        if (config == null) {
            return Optional.absent();
        } else {
            return Optional.of(getObjectMapper().convertValue(config, configType));
        }
    }

    public String serialized() {
        try {
            // Only rawConfig is exposed through a getter that is not ignored, so the output has
            // the form {"rawConfig":{...}}, which the JSON creator reads back.
            return getObjectMapper().writeValueAsString(this);
        } catch (JsonProcessingException e) {
            throw new RuntimeException("Unexpected exception serializing config " + this, e);
        }
    }

    /**
     * Builds a default mapper lazily when none was injected.
     */
    @JsonIgnore
    public ObjectMapper getObjectMapper() {
        // The built mapper is cached in the field, so later calls reuse it.
        if (objectMapper == null) {
            objectMapper = SimDtoSerializationModule.buildObjectMapper();
        }
        return objectMapper;
    }

    /**
     * Configs are equal when their raw maps are equal or their normalized forms are equal.
     */
    @Override
    public boolean equals (Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        GenericConfig that = (GenericConfig) o;
        // Fast path: equal raw maps need no normalization.
        if (Objects.equal(rawConfig, that.rawConfig)) {
            return true;
        } else {
            // Normalization makes, for example, a raw Long 8080 and a raw Integer 8080 both read
            // back as Integer 8080, so the configs are equal.
            return asDeserialized().equals(that.asDeserialized());
        }
    }

    @Override
    public int hashCode () {
        // Hashing only the normalized form keeps hashes equal for configs that are equal only
        // after normalization.
        return Objects.hashCode(asDeserialized());
    }

    @Override
    public String toString() {
        return asDeserialized().toString();
    }

    private Map<String, Object> asDeserialized() {
        if (deserialized == null) {
            try {
                // The round trip turns typed values into plain maps, lists, strings, numbers and
                // booleans.
                deserialized = objectMapper.readValue(
                        objectMapper.writeValueAsString(rawConfig), new TypeReference<Map<String, Object>>() {});
            } catch (IOException e) {
                log.warn("Could not convert " + rawConfig + " to normalized form.", e);
                // The raw map is cached on failure, so later calls do not retry and comparisons
                // fall back to raw values.
                deserialized = rawConfig; // fall back to the raw form
            }
        }
        return deserialized;
    }

    public static Builder builder(@NonNull ObjectMapper objectMapper) {
        return new Builder(objectMapper);
    }

    /**
     * Entries collect in a Guava ImmutableMap.Builder, so built configs keep insertion order and
     * cannot be modified; a repeated key makes build() throw IllegalArgumentException.
     */
    public static class Builder {

        private final ObjectMapper objectMapper;
        private final ImmutableMap.Builder<String, Object> configMapBuilder;

        private Builder(@NonNull ObjectMapper objectMapper) {
            this.objectMapper = objectMapper;
            this.configMapBuilder = ImmutableMap.builder();
        }

        public Builder put(@NonNull String configName, @NonNull Object configObject) {
            configMapBuilder.put(configName, configObject);
            return this;
        }

        public GenericConfig build() {
            Map<String, Object> configMap = configMapBuilder.build();
            GenericConfig genericConfig = new GenericConfig(configMap, objectMapper);
            return genericConfig;
        }
    }

    public Map<String, Object> getRawConfig() {
        return rawConfig;
    }
}
