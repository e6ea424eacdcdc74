/*
 * Feign encoder that writes a protobuf message as JSON text into the request body, ignoring the
 * declared body type.
 */
package com.appdynamics.platform.services.common.protobuf;

import com.google.protobuf.Message;
import com.googlecode.protobuf.format.JsonFormat;

import feign.RequestTemplate;
import feign.codec.EncodeException;
import feign.codec.Encoder;

import java.lang.reflect.Type;

public class ProtobufJsonEncoder implements Encoder {
    @Override
    public void encode(Object object, Type bodyType, RequestTemplate template) throws EncodeException {
        // The cast requires a Message; any other object throws ClassCastException.
        template.body(JsonFormat.printToString((Message)object));
    }
}
