package com.appdynamics.dis.events.utils;

import com.appdynamics.dis.events.metadata.EventProperties;

import java.util.Map;

/**
 * Converts event properties to their DIS message: Long values become numeric properties, any other
 * value its string form. Null keys and values are dropped.
 */
public final class EventPropertiesConverter {

    private EventPropertiesConverter() {
    }

    public static EventProperties map(Map<String, ?> properties) {
        EventProperties.Builder builder = EventProperties.newBuilder();
        if (properties != null) {
            for (Map.Entry<String, ?> entry : properties.entrySet()) {
                Object value = entry.getValue();
                if (entry.getKey() == null || value == null) {
                    continue;
                }
                if (value instanceof Long) {
                    builder.putNumericProperties(entry.getKey(), (Long) value);
                } else {
                    builder.putTextProperties(entry.getKey(), value.toString());
                }
            }
        }
        return builder.build();
    }
}
