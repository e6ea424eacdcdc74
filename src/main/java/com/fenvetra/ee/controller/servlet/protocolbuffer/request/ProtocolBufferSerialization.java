/*
 * Converts objects to and from Java serialization payloads carried in protocol buffer bytes
 * fields, one object per entry. Writing puts each object in a fresh object stream and copies the
 * result into a ByteString; write failures surface as IllegalStateException. Reading applies a
 * class filter, checks the expected type and reports any failure as RequestReadException.
 */
package com.fenvetra.ee.controller.servlet.protocolbuffer.request;

import com.google.protobuf.ByteString;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.util.serialize.ObjectSerializerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Converts the controller's data objects that have no message of their own to and from the
 * "bytes" fields of the protocol buffer requests: each entry holds one Java serialized object.
 */
final class ProtocolBufferSerialization
{
    private ProtocolBufferSerialization()
    {
    }

    static ByteString toBytes(Object value)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A fresh stream per value means each entry carries its own stream header and can be read
        // on its own, as fromBytes does.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        catch (IOException e) {
            throw new IllegalStateException("Failed to serialize " + value.getClass().getName(), e);
        }
        return ByteString.copyFrom(bytes.toByteArray());
    }

    static List<ByteString> toBytesList(Collection<?> values)
    {
        List<ByteString> result = new ArrayList<ByteString>();
        // A null collection gives an empty list, which the response setters use to leave a cleared
        // field empty.
        if (values != null) {
            for (Object value : values) {
                result.add(toBytes(value));
            }
        }
        return result;
    }

    static <T> T fromBytes(ByteString bytes, Class<T> type) throws RequestReadException
    {
        // Null or empty bytes decode to null rather than failing, so an empty entry produces a
        // null element in fromBytesList.
        if (bytes == null || bytes.isEmpty()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            // The filter is installed before readObject so it covers every class in the stream. A
            // class it rejects makes readObject throw InvalidClassException, an IOException, which
            // is reported below as RequestReadException.
            in.setObjectInputFilter(ObjectSerializerFactory.ALLOWED_CLASSES);
            // A payload of another class fails the cast and is reported the same way.
            return type.cast(in.readObject());
        }
        catch (IOException | ClassNotFoundException | ClassCastException e) {
            throw new RequestReadException("Failed to read a " + type.getSimpleName() + " from the request", e);
        }
    }

    static <T> List<T> fromBytesList(List<ByteString> bytesList, Class<T> type) throws RequestReadException
    {
        // Keeps entry order and stops at the first entry that fails, so no partial list is
        // returned.
        List<T> result = new ArrayList<T>(bytesList.size());
        for (ByteString bytes : bytesList) {
            result.add(fromBytes(bytes, type));
        }
        return result;
    }

    static long[] toLongArray(List<Long> values)
    {
        long[] result = new long[values.size()];
        for (int i = 0; i < result.length; i++) {
            // Unboxes each element in order; for example, [4, 9] becomes {4, 9}.
            result[i] = values.get(i);
        }
        return result;
    }
}
