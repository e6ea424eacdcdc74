package com.fenvetra.ee.util.serialize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Provides the serializer used for binary requests and responses (Java serialization).
 */
public final class ObjectSerializerFactory
{
    private static final ObjectSerializer SERIALIZER = new JavaObjectSerializer();

    /**
     * The classes the agents' serialized objects may hold: the product's own data classes and the
     * JDK types they use. The protocol buffer requests read their bytes fields through it too.
     */
    public static final ObjectInputFilter ALLOWED_CLASSES = ObjectInputFilter.Config.createFilter(
        "com.fenvetra.**;com.appdynamics.**;java.lang.*;java.util.**;java.math.*;java.time.**;!*");

    private ObjectSerializerFactory()
    {
    }

    public static ObjectSerializer getSerializer()
    {
        return SERIALIZER;
    }

    private static final class JavaObjectSerializer implements ObjectSerializer
    {
        @Override
        public String getContentType()
        {
            return "application/x-java-serialized-object";
        }

        @Override
        public byte[] marshalObject(Object object) throws IOException
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes))
            {
                out.writeObject(object);
            }
            return bytes.toByteArray();
        }

        @Override
        public Object unmarshalObject(byte[] bytes) throws IOException
        {
            return unmarshalObject(new java.io.ByteArrayInputStream(bytes));
        }

        @Override
        public Object unmarshalObject(InputStream in) throws IOException
        {
            try
            {
                ObjectInputStream objectIn = new ObjectInputStream(in);
                objectIn.setObjectInputFilter(ALLOWED_CLASSES);
                return objectIn.readObject();
            }
            catch (ClassNotFoundException e)
            {
                throw new IOException("Unknown class in serialized data", e);
            }
        }
    }
}
