package com.appdynamics.platform.services.entitystore.customserialization;

import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Writes an entity id as its prefixed string form, which EntityIdDeserializer reads back.
 */
public class EntityIdSerializer extends JsonSerializer<EntityId> {
    @Override
    public void serialize(EntityId value, JsonGenerator generator, SerializerProvider serializerProvider)
            throws IOException {
        generator.writeString(value.toString());
    }
}
