package com.fenvetra.ee.controller.servlet.protocolbuffer.request;

import com.fenvetra.ee.rest.RequestReadException;

import java.net.URI;

import org.testng.annotations.Test;

/**
 * The bytes fields of the requests are read only as the data classes the agents send.
 */
public class ProtocolBufferSerializationTest {

    @Test(expectedExceptions = RequestReadException.class)
    public void objectOfAnotherClassIsNotRead() throws Exception {
        ProtocolBufferSerialization.fromBytes(ProtocolBufferSerialization.toBytes(URI.create("http://localhost/")),
                Object.class);
    }
}
