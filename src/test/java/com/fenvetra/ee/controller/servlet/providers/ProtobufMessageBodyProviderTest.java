/*
 * Builds one protocol buffer message. For each of three media types, the test writes the message
 * through the provider into a byte buffer, reads those bytes back through the same provider, and
 * compares the result with the original. One provider instance serves every iteration, so it must
 * handle the three formats in turn.
 */
package com.fenvetra.ee.controller.servlet.providers;

import static org.testng.Assert.assertEquals;

import com.appdynamics.rest.api.RestAPI;
import com.fenvetra.ee.controller.servlet.rest.MediaTypeExt;
import com.google.protobuf.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.ws.rs.core.MediaType;

import org.testng.annotations.Test;

/**
 * A message of the REST API written by the provider in each media type reads back equal.
 */
public class ProtobufMessageBodyProviderTest {

    @Test
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void messageReadsBackInEachMediaType() throws Exception {
        // The one entry sets its entity type, id and level, so a format that drops one of these
        // values makes the read message unequal.
        RestAPI.EntityLogLevels levels = RestAPI.EntityLogLevels.newBuilder()
                .addEntityLogLevels(RestAPI.EntityLogLevel.newBuilder()
                        .setEntityType(RestAPI.EntityTypeEnum.EntityType.BUSINESS_TRANSACTION)
                        .setEntityId(42L)
                        .setLevel(RestAPI.LevelEnum.Level.DEBUG))
                .build();
        ProtobufMessageBodyProvider provider = new ProtobufMessageBodyProvider();
        for (String type : new String[] { MediaTypeExt.APPD_JSON_V1, MediaTypeExt.APPD_XML_V1, MediaTypeExt.APPD_PROTOBUF_V1 }) {
            MediaType mediaType = MediaType.valueOf(type);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Annotations and headers are passed as null, so the format is chosen from the media
            // type argument alone.
            provider.writeTo(levels, levels.getClass(), levels.getClass(), null, mediaType, null, out);
            // The class is held as a raw Class so it fits readFrom's generic parameter without a
            // cast, which is why the method suppresses the unchecked and raw type warnings.
            Class messageType = RestAPI.EntityLogLevels.class;
            Message read = provider.readFrom(messageType, messageType, null, mediaType, null,
                    new ByteArrayInputStream(out.toByteArray()));
            // The media type string is the assertion message, so a failure names the format that
            // broke.
            assertEquals(read, levels, type);
        }
    }
}
