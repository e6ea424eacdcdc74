/*
 * Describes one configurable property: its name, type, default string and file values, allowed
 * string values, numeric bounds, maximum string length and whether it is required. Definitions are
 * found in arrays by name, and equals and hashCode rest on the name alone, so two definitions with
 * the same name but different types or defaults compare equal. createValidProperty turns a
 * definition into a Property seeded with its defaults.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.PropertyType;

public class PropertyDefinition extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private String[] allowedStringValues;
    private File defaultFileBinary;
    private String defaultStringValue;
    private String description;
    /**
     * Both bounds are held as strings, and nothing in this class parses them or compares them with
     * each other.
     */
    private String lowerNumericBound;
    private String name;
    private boolean required;
    /**
     * Starts at 0 until set, as Java int fields do.
     */
    private int stringMaxLen;
    private PropertyType type;
    private String upperNumericBound;

    /**
     * The first definition with the given name, or null when there is none or definitions is
     * null.
     */
    public static PropertyDefinition getDefinition(PropertyDefinition[] definitions, String name)
    {
        if (definitions == null)
        {
            return null;
        }
        for (PropertyDefinition definition : definitions)
        {
            // A null name argument never matches, because String.equals(null) is false. Null
            // entries and unnamed definitions are skipped, and the first match in array order
            // wins.
            if (definition != null && definition.getName() != null && definition.getName().equals(name))
            {
                return definition;
            }
        }
        return null;
    }

    /**
     * A new property of this definition holding its default value (the default file for a FILE
     * definition).
     */
    public Property createValidProperty()
    {
        // The default string is passed whatever the type, so a FILE definition's property still
        // gets it alongside the file default.
        Property property = new Property(this, getDefaultStringValue());
        // The definition's own File reference is set on the property, so both point at the same
        // object.
        property.setFileBinary(getDefaultFileBinary());
        return property;
    }

    /**
     * Definitions are identified by name.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // getClass rather than instanceof, so a subclass instance never equals a plain
        // PropertyDefinition and equals stays symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        PropertyDefinition that = (PropertyDefinition) o;
        // Two unnamed definitions are equal; type, defaults and inherited fields play no part.
        return getName() == null ? that.getName() == null : getName().equals(that.getName());
    }

    @Override
    public int hashCode()
    {
        // Matches equals: equal names give equal hashes, and a null name hashes to 0, which covers
        // the null-equals-null case.
        return getName() == null ? 0 : getName().hashCode();
    }

    public String[] getAllowedStringValues()
    {
        return allowedStringValues;
    }

    public void setAllowedStringValues(String[] allowedStringValues)
    {
        this.allowedStringValues = allowedStringValues;
    }

    public File getDefaultFileBinary()
    {
        return defaultFileBinary;
    }

    public void setDefaultFileBinary(File defaultFileBinary)
    {
        this.defaultFileBinary = defaultFileBinary;
    }

    public String getDefaultStringValue()
    {
        return defaultStringValue;
    }

    public void setDefaultStringValue(String defaultStringValue)
    {
        this.defaultStringValue = defaultStringValue;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getLowerNumericBound()
    {
        return lowerNumericBound;
    }

    public void setLowerNumericBound(String lowerNumericBound)
    {
        this.lowerNumericBound = lowerNumericBound;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean isRequired()
    {
        return required;
    }

    public void setRequired(boolean required)
    {
        this.required = required;
    }

    public int getStringMaxLen()
    {
        return stringMaxLen;
    }

    public void setStringMaxLen(int stringMaxLen)
    {
        this.stringMaxLen = stringMaxLen;
    }

    public PropertyType getType()
    {
        return type;
    }

    public void setType(PropertyType type)
    {
        this.type = type;
    }

    public String getUpperNumericBound()
    {
        return upperNumericBound;
    }

    public void setUpperNumericBound(String upperNumericBound)
    {
        this.upperNumericBound = upperNumericBound;
    }
}
