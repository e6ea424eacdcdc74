/*
 * Deep-copies arrays of Property DTOs, checks the property types allowed on a machine descriptor,
 * and clears stored identity from properties. Clearing sets ids and versions to zero, optionally
 * on each property's definition too, and resets any attached file binary to a pending-upload
 * state. Each method acts only on its argument and keeps no state of its own.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.constants.PropertyType;
import com.fenvetra.ee.controller.api.dto.File;
import com.fenvetra.ee.controller.api.dto.MachineDescriptor;
import com.fenvetra.ee.controller.api.dto.Property;
import com.fenvetra.ee.controller.api.dto.PropertyDefinition;

public class PropertyCopyUtil
{
    /**
     * The private constructor keeps the class static-only, so no instances are created.
     */
    private PropertyCopyUtil() {
    }

    /**
     * Creates a deep copy of the array
     */
    public static Property[] deepcopy(Property[] original)
    {
        // A null array yields null, not an empty array. Otherwise the copy has the same length and
        // order, and each element must be non-null because its own copy() is called.
        Property[] copy = null;

        if (original != null)
        {
            copy = new Property[original.length];

            int i = 0;
            for(Property property: original)
            {
                Property copyProperty = property.copy();
                copy[i++] = copyProperty;
            }
        }
        return copy;
    }

    /**
     * Each property must carry a definition, since its type and name are read from it. The first
     * property with no type or with a FILE type throws IllegalStateException. A null properties
     * array passes without checks.
     */
    public static void verifyAllowedPropertyTypes(MachineDescriptor machineDesc) {
        Property[] properties = machineDesc.getProperties();
        if (properties != null) {
            for(Property property: properties)
            {
                PropertyType type = property.getDefinition().getType();
                if (type == null) {
                    throw new IllegalStateException("Property type is not specified for machine descriptor " +
                            "property; property name=" + property.getDefinition().getName());
                }

                // file properties are not allowed on machine descriptors
                if (type == PropertyType.FILE) {
                    throw new IllegalStateException("Did not expect [" + type + "] type property for machine " +
                            "descriptor property; property name=" + property.getDefinition().getName());
                }
            }
        }
    }

    /**
     * Sets property ids and versions to zero
     */
    public static void resetProperties(Property[] properties, boolean resetDefinitions)
    {
        if (properties != null)
        {
            for(Property property: properties)
            {
                property.setId(0L);
                property.setVersion(0);
                
                // reset file property
                resetFileProperty(property);

                // Definitions are zeroed only on request, so a caller can reset property values
                // while keeping their definitions' ids and versions.
                if (resetDefinitions)
                {
                    PropertyDefinition propDef = property.getDefinition();
                    if (propDef != null)
                    {
                        propDef.setId(0L);
                        propDef.setVersion(0);
                    }
                }
            }
        }
    }

    /**
     * Resets the id and upload state of the property's binary file
     */
    private static void resetFileProperty(Property property)
    {
        // The binary's id is zeroed and its upload time set to zero, and it is flagged as pending
        // upload. Properties without a file binary are left unchanged here.
        File binary = property.getFileBinary();
        if (binary != null)
        {
            binary.setId(0L);
            binary.setLastSuccessfulUploadTime(0L);
            binary.setUploadPending(true);
        }
    }
}
