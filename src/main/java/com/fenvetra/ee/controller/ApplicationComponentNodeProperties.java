/*
 * Builds the starting agent node settings as Property objects, each wrapping a PropertyDefinition
 * built here and taking that definition's default string as its value. The two settings are
 * disable-agent, a boolean defaulting to "false", and max-business-transactions, an integer
 * defaulting to "200" with a lower bound of "0".
 */
package com.fenvetra.ee.controller;

import com.fenvetra.ee.controller.api.constants.PropertyType;
import com.fenvetra.ee.controller.api.dto.Property;
import com.fenvetra.ee.controller.api.dto.PropertyDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * The agent (node) properties every new agent configuration starts with, each set to the default
 * value of its definition. Each call builds new objects, so callers may change them freely.
 */
public final class ApplicationComponentNodeProperties {

    public static final String DISABLE_AGENT = "disable-agent";
    public static final String DISABLE_AGENT_DESCRIPTION = "When set to true, instrumentation will be disabled on this node.";

    public static final String MAX_BUSINESS_TRANSACTIONS = "max-business-transactions";
    public static final String MAX_BUSINESS_TRANSACTIONS_DESCRIPTION =
            "Maximum number of business transactions the agent registers.";
    public static final String MAX_BUSINESS_TRANSACTIONS_DEFAULT = "200";

    private ApplicationComponentNodeProperties() {
    }

    /**
     * Returns a new array of two properties, with disable-agent first.
     */
    public static Property[] getDefaultAgentConfiguration() {
        List<Property> properties = new ArrayList<Property>();
        properties.add(defaultProperty(definition(DISABLE_AGENT, DISABLE_AGENT_DESCRIPTION, PropertyType.BOOLEAN, "false")));
        PropertyDefinition maxBts = definition(MAX_BUSINESS_TRANSACTIONS, MAX_BUSINESS_TRANSACTIONS_DESCRIPTION,
                PropertyType.INTEGER, MAX_BUSINESS_TRANSACTIONS_DEFAULT);
        // The only bound set here: a lower bound of "0", given as text like the default, with no
        // upper bound.
        maxBts.setLowerNumericBound("0");
        properties.add(defaultProperty(maxBts));
        // Sized exactly, so toArray fills this array rather than allocating another.
        return properties.toArray(new Property[properties.size()]);
    }

    private static PropertyDefinition definition(String name, String description, PropertyType type, String defaultValue) {
        PropertyDefinition definition = new PropertyDefinition();
        definition.setName(name);
        definition.setDescription(description);
        definition.setType(type);
        definition.setDefaultStringValue(defaultValue);
        // Every definition built here is optional.
        definition.setRequired(false);
        return definition;
    }

    private static Property defaultProperty(PropertyDefinition definition) {
        Property property = new Property();
        property.setDefinition(definition);
        // The value starts as the definition's default string, e.g. "200" for
        // max-business-transactions.
        property.setStringValue(definition.getDefaultStringValue());
        return property;
    }
}
