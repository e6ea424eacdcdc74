/*
 * Turns keys and values into store bytes and back. Keys go through the StructuredKeyFactory, or
 * the toString factory when none is given. Values are encoded by their runtime type on write, but
 * on read they are decoded by the parser when one is set, otherwise by the declared valueType, so
 * a value must be read with the same valueType or parser it was written with. Null passes through
 * as null in both directions.
 */
package com.appdynamics.platform.services.cache;

import com.appdynamics.platform.services.cache.exception.SerializerException;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Longs;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * Serializer for the common value types: Long, Integer, Boolean and String values in a compact
 * form, protobuf messages through their parser, and other Serializable values by Java
 * serialization. Keys are serialized by a StructuredKeyFactory; without one, by their toString.
 */
public class DefaultSerializer<K, V> implements CacheSerializer<K, V> {

    private final StructuredKeyFactory<K> keyFactory;
    private final Class<V> valueType;
    private final Parser<V> parser;

    public DefaultSerializer(StructuredKeyFactory<K> keyFactory, Class<V> valueType) {
        this(keyFactory, valueType, null);
    }

    public DefaultSerializer(StructuredKeyFactory<K> keyFactory, Class<V> valueType, Parser<V> parser) {
        // A null factory falls back to toStringKeyFactory, so keyFactory is never null and
        // serializeKey needs no check for it.
        this.keyFactory = keyFactory != null ? keyFactory : DefaultSerializer.<K>toStringKeyFactory();
        this.valueType = valueType;
        this.parser = parser;
    }

    public DefaultSerializer(Class<V> valueType) {
        this(null, valueType, null);
    }

    /**
     * Key factory for simple keys (numbers, strings): the key's toString in UTF-8.
     */
    public static <K> StructuredKeyFactory<K> toStringKeyFactory() {
        return new StructuredKeyFactory<K>() {
            @Override
            public K intern(K key) {
                return key;
            }

            @Override
            public byte[] serialize(K key) {
                // String.valueOf makes key 42 and key "42" serialize to the same bytes.
                return String.valueOf(key).getBytes(StandardCharsets.UTF_8);
            }
        };
    }

    @Override
    public byte[] serializeKey(K key) throws SerializerException {
        // Null keys are rejected here; with the toString factory they would otherwise become the
        // text "null".
        if (key == null) {
            throw new SerializerException("Key cannot be null");
        }
        return keyFactory.serialize(key);
    }

    @Override
    public byte[] serializeValue(V value) throws SerializerException {
        if (value == null) {
            return null;
        }
        // The compact encodings are checked first because Long, Integer, Boolean and String are
        // also Serializable and would otherwise go through Java serialization. Long gives 8
        // big-endian bytes and Integer 4; for example 1L becomes seven zero bytes followed by 01.
        if (value instanceof Long) {
            return Longs.toByteArray((Long) value);
        }
        if (value instanceof Integer) {
            return Ints.toByteArray((Integer) value);
        }
        if (value instanceof Boolean) {
            return new byte[] {(byte) (((Boolean) value) ? 1 : 0)};
        }
        if (value instanceof String) {
            return ((String) value).getBytes(StandardCharsets.UTF_8);
        }
        // Protobuf messages are checked before Serializable so they are written in their own wire
        // format.
        if (value instanceof MessageLite) {
            return ((MessageLite) value).toByteArray();
        }
        if (value instanceof Serializable) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(value);
            } catch (IOException e) {
                throw new SerializerException("Failed to serialize value " + value, e);
            }
            return bytes.toByteArray();
        }
        // Reached only for a value that matches none of the types above and is not Serializable.
        throw new SerializerException("Cannot serialize value of type " + value.getClass().getName());
    }

    @Override
    public V deSerializeValue(byte[] bytes) throws SerializerException {
        if (bytes == null) {
            return null;
        }
        // With a parser, the bytes are always parsed as a protobuf message, whatever valueType is.
        if (parser != null) {
            try {
                return parser.parseFrom(bytes);
            } catch (InvalidProtocolBufferException e) {
                throw new SerializerException("Failed to parse value of type " + valueType, e);
            }
        }
        if (valueType == Long.class) {
            // Longs.fromByteArray reads the first 8 bytes big-endian and throws
            // IllegalArgumentException, not SerializerException, when given fewer;
            // Ints.fromByteArray likewise needs 4.
            return valueType.cast(Longs.fromByteArray(bytes));
        }
        if (valueType == Integer.class) {
            return valueType.cast(Ints.fromByteArray(bytes));
        }
        if (valueType == Boolean.class) {
            // Reads the single byte serializeValue writes: any nonzero first byte is true, and an
            // empty array is false.
            return valueType.cast(bytes.length > 0 && bytes[0] != 0);
        }
        if (valueType == String.class) {
            return valueType.cast(new String(bytes, StandardCharsets.UTF_8));
        }
        // Any other valueType is read as a Java serialized object; a stream holding another class
        // fails the cast and is reported as SerializerException.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return valueType.cast(in.readObject());
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw new SerializerException("Failed to deserialize value of type " + valueType, e);
        }
    }
}
