/*
 * Shared base for the grid converters behind the UIGRID and TABLE converter names. It maps a
 * result-set type (FLATTENED, ORDERED or MAPPED, ignoring case) to a new converter instance,
 * checks that a type is one of those three, and gives subclasses helpers to put a numeric column
 * index in front of a column name.
 */
package com.appdynamics.ui.controllerWeb.analytics.converter.grid;

import com.appdynamics.ui.controllerWeb.analytics.converter.ADQLResponseConverter;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public abstract class UiGridConverter extends ADQLResponseConverter {

    /**
     * A new converter is built on every call, so converters keep no state between responses.
     * resultSetType must be non-null, and any other type returns null.
     */
    public static ADQLResponseConverter getResponseConverter(String resultSetType) {
        switch (resultSetType.toUpperCase()) {
            case "FLATTENED":
                return new UiGridFlattenedResultConverter();
            case "ORDERED":
                return new UiGridOrderedResultConverter();
            case "MAPPED":
                return new UiGridMappedResultConverter();
            default:
                return null;
        }
    }

    /**
     * True when the text before the first underscore is a number by NumberUtils.isNumber. For
     * example, "3_count" gives true and "avg_time" gives false.
     */
    protected boolean hasIndex(String fieldLabel) {
        String[] labelArray = fieldLabel.split("_");
        return NumberUtils.isNumber(labelArray[0]);
    }

    /**
     * An existing numeric prefix is replaced rather than stacked. For example, with columnIndex 5,
     * "2_avg_time" becomes "5_avg_time", and "avg_time" also becomes "5_avg_time".
     */
    protected String prependIndex(String name, int columnIndex) {
        if (hasIndex(name)) {
            String[] nameArray = name.split("_");
            nameArray[0] = String.valueOf(columnIndex);
            return StringUtils.join(nameArray, "_");
        }
        return columnIndex + "_" + name;
    }

    /**
     * A null or empty type gives false, so an absent response type never selects a grid converter.
     */
    public static boolean isValidUiGridResponseRequest(String resultSetType) {
        if(resultSetType != null && !resultSetType.isEmpty()) {
            switch (resultSetType.toUpperCase()) {
                case "FLATTENED":
                case "ORDERED":
                case "MAPPED":
                    return true;
            }
        }
        return false;
    }

}
