/*
 * Serves as the JAX-RS writer and reader for every protocol buffer Message class on the media
 * types listed in the Produces and Consumes annotations. Both directions choose the wire form from
 * the media subtype alone: a subtype ending in json uses JsonFormat, one ending in xml uses
 * XmlFormat, and anything else is the binary protocol buffer encoding. Reading needs a concrete
 * generated class, because the builder is obtained by calling its static newBuilder reflectively.
 */
package com.fenvetra.ee.controller.servlet.providers;

import com.fenvetra.ee.controller.servlet.rest.MediaTypeExt;
import com.google.protobuf.Message;
import com.googlecode.protobuf.format.JsonFormat;
import com.googlecode.protobuf.format.XmlFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

/**
 * Writes and reads the protocol buffer messages of the REST resources: the binary form for
 * application/vnd.appd.cntrl+protobuf and application/x-protobuf, JSON for
 * application/vnd.appd.cntrl+json and application/json, XML for application/vnd.appd.cntrl+xml and
 * application/xml (the agent resources take and answer their messages in those too).
 */
@Provider
@Produces({ MediaTypeExt.APPD_JSON, MediaTypeExt.APPD_XML, MediaTypeExt.APPD_PROTOBUF, MediaTypeExt.APPLICATION_X_PROTOBUF,
        MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
@Consumes({ MediaTypeExt.APPD_JSON, MediaTypeExt.APPD_XML, MediaTypeExt.APPD_PROTOBUF, MediaTypeExt.APPLICATION_X_PROTOBUF,
        MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
public class ProtobufMessageBodyProvider implements MessageBodyWriter<Message>, MessageBodyReader<Message> {

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Only the class is checked. Which media types reach this writer is limited by the
        // Produces annotation.
        return Message.class.isAssignableFrom(type);
    }

    @Override
    public long getSize(Message message, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // -1 tells JAX-RS that the length is unknown, so the message is not serialized in advance
        // just to measure it.
        return -1;
    }

    @Override
    public void writeTo(Message message, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
                        MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream)
            throws IOException, WebApplicationException {
        String subtype = mediaType.getSubtype();
        // Matches on the subtype suffix. Both json and a vendor subtype ending in +json pick JSON,
        // while x-protobuf or the vendor +protobuf subtype falls through to binary.
        if (subtype.endsWith("json") || subtype.endsWith("xml")) {
            // The text forms are always written as UTF-8, whatever charset parameter the media
            // type carries.
            Writer writer = new OutputStreamWriter(entityStream, StandardCharsets.UTF_8);
            if (subtype.endsWith("json")) {
                JsonFormat.print(message, writer);
            } else {
                XmlFormat.print(message, writer);
            }
            // The flush pushes the writer's buffered characters into the entity stream. The writer
            // is not closed, so the container's stream stays open.
            writer.flush();
        } else {
            message.writeTo(entityStream);
        }
    }

    @Override
    public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        return Message.class.isAssignableFrom(type);
    }

    @Override
    public Message readFrom(Class<Message> type, Type genericType, Annotation[] annotations, MediaType mediaType,
                            MultivaluedMap<String, String> httpHeaders, InputStream entityStream)
            throws IOException, WebApplicationException {
        Message.Builder builder;
        try {
            // Calls the concrete class's static newBuilder by reflection. A type without it, such
            // as the Message interface itself, fails here, and the failure is rethrown as
            // WebApplicationException.
            builder = (Message.Builder) type.getMethod("newBuilder").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new WebApplicationException(e);
        }
        String subtype = mediaType.getSubtype();
        if (subtype.endsWith("json")) {
            // Text input is decoded as UTF-8 and merged into the empty builder.
            JsonFormat.merge(new InputStreamReader(entityStream, StandardCharsets.UTF_8), builder);
        } else if (subtype.endsWith("xml")) {
            XmlFormat.merge(new InputStreamReader(entityStream, StandardCharsets.UTF_8), builder);
        } else {
            // The binary form is read to the end of the entity stream.
            builder.mergeFrom(entityStream);
        }
        // build throws if a required field of the message was never set by the input.
        return builder.build();
    }
}
