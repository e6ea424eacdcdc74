package com.fenvetra.ee.controller.api.dto;

import java.util.ArrayList;
import java.util.List;

public class Property extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private PropertyDefinition definition;
    private File fileBinary;
    private String stringValue;

    public Property()
    {
    }

    public Property(PropertyDefinition definition, String stringValue)
    {
        setDefinition(definition);
        setStringValue(stringValue);
    }

    /**
     * A copy holding the same definition and value, with id and version reset so it is stored as
     * a new property. The file binary is shared.
     */
    public Property deepCopy()
    {
        Property copy = new Property(getDefinition(), getStringValue());
        copy.setFileBinary(getFileBinary());
        return copy;
    }

    /**
     * A copy that keeps id and version.
     */
    @Override
    public Property copy()
    {
        Property copy = deepCopy();
        copy.setId(getId());
        copy.setVersion(getVersion());
        return copy;
    }

    /**
     * The first property whose definition has the given name, or null when there is none or
     * properties is null.
     */
    public static Property getProperty(Property[] properties, String definitionName)
    {
        if (properties == null)
        {
            return null;
        }
        for (Property property : properties)
        {
            if (property != null && property.getDefinition() != null
                    && definitionName != null && definitionName.equals(property.getDefinition().getName()))
            {
                return property;
            }
        }
        return null;
    }

    /**
     * The definitions of the given properties, in property order. A null array gives an empty
     * array.
     */
    public static PropertyDefinition[] getPropertyDefinitionsOfProperties(Property[] properties)
    {
        List<PropertyDefinition> definitions = new ArrayList<PropertyDefinition>();
        if (properties != null)
        {
            for (Property property : properties)
            {
                definitions.add(property.getDefinition());
            }
        }
        return definitions.toArray(new PropertyDefinition[definitions.size()]);
    }

    public PropertyDefinition getDefinition()
    {
        return definition;
    }

    public void setDefinition(PropertyDefinition definition)
    {
        this.definition = definition;
    }

    public File getFileBinary()
    {
        return fileBinary;
    }

    public void setFileBinary(File fileBinary)
    {
        this.fileBinary = fileBinary;
    }

    public String getStringValue()
    {
        return stringValue;
    }

    public void setStringValue(String stringValue)
    {
        this.stringValue = stringValue;
    }
}
