package com.fenvetra.ee.util.serialize;

import java.io.IOException;
import java.io.InputStream;

/**
 * Converts objects to and from the bytes sent between agents and the controller.
 */
public interface ObjectSerializer
{
    /**
     * @return the content type of the bytes produced by marshalObject
     */
    String getContentType();

    byte[] marshalObject(Object object) throws IOException;

    Object unmarshalObject(InputStream in) throws IOException;

    Object unmarshalObject(byte[] bytes) throws IOException;
}
