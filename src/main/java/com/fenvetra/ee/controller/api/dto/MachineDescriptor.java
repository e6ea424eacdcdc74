/*
 * Holds a machine's set of Property values on top of the id and version from APersistentObject.
 * copy builds a descriptor with its own properties array, filled with each property's copy. equals
 * treats two descriptors as equal when they hold the same properties in any array order, and
 * ignores id and version.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
public class MachineDescriptor extends APersistentObject {

    /**
     * Default Constructor
     */
    public MachineDescriptor() {

    }

    /**
     * Creates a copy of this MachineDescriptor; each property is copied via its own copy method.
     *
     * @return a copy of the MachineDescriptor object.
     */
    @Override
    public MachineDescriptor copy() {
        MachineDescriptor copy = new MachineDescriptor();
        copy.setId(this.getId());
        copy.setVersion(this.getVersion());

        // A null properties array stays null in the copy rather than becoming empty, so the copy
        // still equals the original.
        Property[] properties = this.getProperties();
        if (properties != null) {
            Property[] propertiesCopy = new Property[properties.length];
            for (int i = 0; i < propertiesCopy.length; ++i) {
                propertiesCopy[i] = properties[i].copy();
            }
            copy.setProperties(propertiesCopy);
        }
        return copy;
    }

    public Property[] getProperties() {
        return this.properties;
    }

    public void setProperties(Property[] properties) {
        this.properties = properties;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        // Only the properties are compared, so two descriptors with different ids but the same
        // properties are equal.
        if (obj instanceof MachineDescriptor) {
            MachineDescriptor macDesObj = (MachineDescriptor) obj;

            Property[] macProps1 = this.getProperties();
            Property[] macProps2 = macDesObj.getProperties();

            if ((macProps1 == null) && (macProps2 != null)) {
                return false;
            }

            if ((macProps1 != null) && (macProps2 == null)) {
                return false;
            }

            // Both arrays null counts as equal; the two one-sided null cases above have already
            // returned false.
            if ((macProps1 == null) && (macProps2 == null)) {
                return true;
            }

            // Sorting copies in lists leaves both objects' own arrays in their original order.
            List<Property> macPropsList1 = new ArrayList<Property>();
            List<Property> macPropsList2 = new ArrayList<Property>();
            for (Property property : macProps1) {
                macPropsList1.add(property);
            }
            for (Property property : macProps2) {
                macPropsList2.add(property);
            }

            // order-independent comparison: sort both lists by property definition name
            Comparator<Property> comparator = new Comparator<Property>() {

                @Override
                public int compare(Property o1, Property o2) {
                    // Null elements sort before all non-null ones.
                    if ((o1 == null) && (o2 != null)) {
                        return -1;
                    } else if ((o1 != null) && (o2 == null)) {
                        return 1;
                    } else if ((o1 == null) && (o2 == null)) {
                        return 0;
                    } else {
                        // Each non-null property must have a definition with a non-null name,
                        // since both are dereferenced here.
                        return o1.getDefinition().getName().compareTo(o2.getDefinition().getName());
                    }

                }
            };

            // Example: [b, a] and [a, b] both become [a, b] and are then compared pairwise with
            // Property.equals. Collections.sort is stable, so elements sharing a name keep their
            // array order and must line up the same way in both arrays.
            Collections.sort(macPropsList1, comparator);
            Collections.sort(macPropsList2, comparator);

            return macPropsList1.equals(macPropsList2);

        }

        return false;
    }

    @Override
    public String toString() {
        final String TAB = "    ";

        String retValue = "";

        retValue = "MachineDescriptor ( " + super.toString() + TAB + "id = " + this.getId() + TAB + "properties = "
                + ArrayUtils.arrayFriendlyToString(this.properties) + TAB + " )";

        return retValue;
    }

    private Property properties[];

}
