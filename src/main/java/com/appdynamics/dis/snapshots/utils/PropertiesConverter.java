/*
 * Converts snapshot properties between the DIS Properties message and controller NameValuePair
 * arrays, keeping their order. map reads each message entry by index into an array of the same
 * length. toProperties builds the message from an array, dropping null entries and leaving null
 * names or values unset.
 */
package com.appdynamics.dis.snapshots.utils;

import com.appdynamics.dis.snapshots.messages.Properties;
import com.appdynamics.dis.snapshots.messages.Property;
import com.fenvetra.ee.controller.api.dto.NameValuePair;

/**
 * Converts snapshot properties between their DIS message and controller name/value pairs, keeping
 * their order.
 */
public final class PropertiesConverter {

    private PropertiesConverter() {
    }

    public static NameValuePair[] map(Properties properties) {
        NameValuePair[] pairs = new NameValuePair[properties.getPropertiesCount()];
        for (int i = 0; i < pairs.length; i++) {
            Property property = properties.getProperties(i);
            // An unset value becomes null, so a pair whose null value toProperties left unset
            // reads back with a null value.
            pairs[i] = new NameValuePair(property.getName(), property.hasValue() ? property.getValue() : null);
        }
        return pairs;
    }

    /**
     * Null names and values are left unset in the message.
     */
    public static Properties toProperties(NameValuePair[] pairs) {
        Properties.Builder builder = Properties.newBuilder();
        for (NameValuePair pair : pairs) {
            // Null entries are skipped, so the message can have fewer entries than the array and
            // later entries move up in position.
            if (pair == null) {
                continue;
            }
            Property.Builder property = Property.newBuilder();
            if (pair.getName() != null) {
                property.setName(pair.getName());
            }
            if (pair.getValue() != null) {
                property.setValue(pair.getValue());
            }
            builder.addProperties(property);
        }
        return builder.build();
    }
}
