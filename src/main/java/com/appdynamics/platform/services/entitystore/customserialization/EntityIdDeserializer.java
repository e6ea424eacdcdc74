/*
 * Jackson deserializer that reads the current token as text and converts it to an EntityId through
 * EntityId.fromString.
 */
package com.appdynamics.platform.services.entitystore.customserialization;

import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

/**
 * Deserializes the {@link EntityId} interface
 */
public class EntityIdDeserializer extends JsonDeserializer<EntityId> {
    @Override
    public EntityId deserialize(JsonParser parser, DeserializationContext deserializationContext)
            throws IOException {
        // For object or array start tokens, getValueAsString yields null, and that null goes
        // straight to fromString.
        String value = parser.getValueAsString();
        return EntityId.fromString(value);
    }
}
