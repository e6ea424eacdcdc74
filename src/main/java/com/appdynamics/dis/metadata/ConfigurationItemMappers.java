/*
 * Static converters from the controller's ConfigurationItem, whose value is text, into the
 * pipeline's typed boolean, integer and string items, with name and description copied unchanged.
 * The configuration views use them as method references.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.dis.BooleanConfigurationItem;
import com.appdynamics.dis.IntegerConfigurationItem;
import com.appdynamics.dis.StringConfigurationItem;
import com.fenvetra.ee.controller.api.dto.ConfigurationItem;

public class ConfigurationItemMappers {

    public static BooleanConfigurationItem mapBooleanConfiguration(ConfigurationItem item) {
        BooleanConfigurationItem.Builder builder = BooleanConfigurationItem.newBuilder();
        // Boolean.parseBoolean never throws: "TRUE" gives true, while null, "yes" or "1" all give
        // false.
        builder.setName(item.getName())
                .setValue(Boolean.parseBoolean(item.getValue()))
                .setDescription(item.getDescription());
        return builder.build();
    }

    public static IntegerConfigurationItem mapIntegerConfiguration(ConfigurationItem item) {
        IntegerConfigurationItem.Builder builder = IntegerConfigurationItem.newBuilder();
        // Integer.parseInt throws NumberFormatException for null, blank or non-numeric text such
        // as "10s", and nothing in this class catches it.
        builder.setName(item.getName())
                .setValue(Integer.parseInt(item.getValue()))
                .setDescription(item.getDescription());
        return builder.build();
    }

    public static StringConfigurationItem mapStringConfiguration(ConfigurationItem item) {
        StringConfigurationItem.Builder builder = StringConfigurationItem.newBuilder();
        builder.setName(item.getName())
                .setValue(item.getValue())
                .setDescription(item.getDescription());
        return builder.build();
    }
}
