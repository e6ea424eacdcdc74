package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a single image type's definition. An image type
 * is a mechanism to obtain a single image from a cloud provider based on
 * the "rules" defined via its property definitions.
 */
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class ImageType extends AScopedConfigObject {

    /** The property definitions describing the fields */
    private PropertyDefinition[] propertyDefinitions;

    /** The description of the image type */
    private String description;

    /** The list of compute center types for which this image type is supported */
    private ComputeCenterType[] supportedComputeCenterTypes;

    /**
     * Takes name, description and builtIn from newState outright. Property definitions go through
     * the inherited merge helper. Compute center types are combined by id. newState must not be
     * null.
     */
    public void merge(ImageType newState) {
        setName(newState.getName());
        setDescription(newState.getDescription());
        setBuiltIn(newState.isBuiltIn());

        // merge property definitions
        PropertyDefinition[] mergedDefs = merge(getPropertyDefinitions(), newState.getPropertyDefinitions());
        setPropertyDefinitions(mergedDefs);

        // merge supported compute center types
        final ComputeCenterType[] ccTypes = getSupportedComputeCenterTypes();
        final ComputeCenterType[] newCCTypes = newState.getSupportedComputeCenterTypes();
        // With nothing stored yet, newState's array is adopted as is, including null or empty.
        if (ccTypes == null || ccTypes.length == 0) {
            // simple case
            setSupportedComputeCenterTypes(newCCTypes);
        } else {
            // A null or empty incoming list leaves the stored compute center types untouched. A
            // merge never clears them.
            if (newCCTypes != null && newCCTypes.length > 0) {
                // first add all existing compute center types into a map
                Map<Long, ComputeCenterType> mergedCCTypes = new HashMap<Long, ComputeCenterType>();
                for (ComputeCenterType computeCenterType : ccTypes) {
                    // An id of zero or below cannot serve as a key, so merging stops here. The
                    // field is only assigned at the end, so a throw leaves it unchanged.
                    if (computeCenterType.getId() <= 0) {
                        throw new IllegalStateException("compute center type [" + computeCenterType.getName() + "] has not been persisted");
                    }
                    mergedCCTypes.put(computeCenterType.getId(), computeCenterType);
                }

                // adds / replaces compute center types while merging
                for (ComputeCenterType computeCenterType : newCCTypes) {
                    if (computeCenterType.getId() <= 0) {
                        throw new IllegalStateException("compute center type [" + computeCenterType.getName() + "] has not been persisted");
                    }
                    mergedCCTypes.put(computeCenterType.getId(), computeCenterType);
                }
                setSupportedComputeCenterTypes(mergedCCTypes.values().toArray(new ComputeCenterType[mergedCCTypes.values().size()]));
            }
        }

    }

    public ComputeCenterType[] getSupportedComputeCenterTypes() {
        return supportedComputeCenterTypes;
    }

    public void setSupportedComputeCenterTypes(ComputeCenterType[] supportedComputeCenterTypes) {
        this.supportedComputeCenterTypes = supportedComputeCenterTypes;
    }

    /**
     * @return the propertyDefinitions
     */
    public PropertyDefinition[] getPropertyDefinitions() {
        return propertyDefinitions;
    }

    /**
     * @param propertyDefinitions the propertyDefinitions to set
     */
    public void setPropertyDefinitions(PropertyDefinition[] propertyDefinitions) {
        this.propertyDefinitions = propertyDefinitions;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        final String TAB = "    ";

        String retValue = "";

        retValue = "ImageType ( "
                + super.toString() + TAB
                + "propertyDefinitions = " + ArrayUtils.arrayFriendlyToString(this.propertyDefinitions) + TAB
                + "description = " + this.description + TAB
                + "supportedComputeCenterTypes = " + ArrayUtils.arrayFriendlyToString(this.supportedComputeCenterTypes) + TAB
                + " )";

        return retValue;
    }
}
