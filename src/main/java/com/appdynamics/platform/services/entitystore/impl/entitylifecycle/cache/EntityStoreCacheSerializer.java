/*
 * Turns cache keys and values into UTF-8 JSON bytes and turns value bytes back into the configured
 * value class. One Jackson mapper with Guava support is shared by every instance. Serialization
 * and parsing failures are rethrown as SerializerException, with the offending object or document
 * in the message.
 */
package com.appdynamics.platform.services.entitystore.impl.entitylifecycle.cache;

import com.appdynamics.platform.services.cache.CacheSerializer;
import com.appdynamics.platform.services.cache.exception.SerializerException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple JSON document based serializer for Redis Cache.
 *
 * @param <K> Key type for cache entries
 * @param <V> Value type for cache entries
 */
public class EntityStoreCacheSerializer<K, V> implements CacheSerializer<K, V> {
    private static final Logger logger = LoggerFactory.getLogger(EntityStoreCacheSerializer.class);

    private final Class<V> valueType;
    /**
     * Static and shared across instances; the Guava module lets Jackson read and write Guava types
     * such as Optional.
     */
    private static final ObjectMapper mapper = new ObjectMapper().registerModule(new GuavaModule());

    @SuppressWarnings("WeakerAccess")
    public EntityStoreCacheSerializer(Class<V> valueType) {
        this.valueType = valueType;
    }

    @Override
    public byte[] serializeKey(K key) throws SerializerException {
        // A null key throws NullPointerException, unlike a null value.
        Preconditions.checkNotNull(key, "Key cannot be null");

        String result = toJson(key);

        if (logger.isDebugEnabled()) {
            logger.debug("json key is: {}", result);
        }
        return result.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public byte[] serializeValue(V value) throws SerializerException {
        // A null value maps to null bytes, and deserializing null bytes gives null back, so null
        // round-trips.
        if (value == null) {
            return null;
        }

        String result = toJson(value);
        if (logger.isDebugEnabled()) {
            logger.debug("json value is: {}", result);
        }
        return result.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public V deSerializeValue(byte[] bytes) throws SerializerException {
        if (bytes == null) {
            return null;
        }

        // The target type comes from the class given at construction, so every value is parsed as
        // that class.
        JavaType type = mapper.constructType(valueType);
        try {
            V item = mapper.readValue(bytes, type);
            if (logger.isDebugEnabled()) {
                logger.debug("De-serialized entity: {} ", item);
            }
            return item;
        } catch (IOException e) {
            // Parse failures include the raw document text to show which stored entry could not be
            // read.
            throw new SerializerException("ID000403 Failed to deserialize to value type '" +
                    valueType + "' from json document: " + new String(bytes), e);
        }
    }

    /**
     * Default Json Conversion
     */
    private String toJson(Object object) throws SerializerException {
        // Both key and value serialization pass through here, so a failure on either gives the
        // same message prefix.
        try {
            String result = mapper.writeValueAsString(object);
            return result;
        } catch (JsonProcessingException e) {
            throw new SerializerException("ID000403 Failed to serialize object: " + object, e);
        }
    }
}
