/*
 * Value object whose equals, hashCode and toString are built on its fields. The metric folder path
 * is an array, so equality and hashing compare its contents rather than its identity. The static
 * getPathAsString turns a path into one pipe-joined string and is reused by the instance method
 * and by toString.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import java.util.Arrays;
import java.util.Objects;

/**
 * Identifies one EUM entry: its type (for example TYPE_AD_ENTITY or TYPE_GEO), an optional subtype such as SUBTYPE_SYNTHETIC, the metric folder path it was read from and, when known, the entity it belongs to.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMIdentifer {
    private String type;
    private String subType;
    private String[] metricFolderPath;
    private EntityDefinition entityDefinition;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String[] getMetricFolderPath() {
        return metricFolderPath;
    }

    public void setMetricFolderPath(String[] metricFolderPath) {
        this.metricFolderPath = metricFolderPath;
    }

    public EntityDefinition getEntityDefinition() {
        return entityDefinition;
    }

    public void setEntityDefinition(EntityDefinition entityDefinition) {
        this.entityDefinition = entityDefinition;
    }

    /**
     * Joins the path elements with "|". A null path gives an empty string.
     */
    public static String getPathAsString(String[] path) {
        if (path == null) {
            return "";
        }
        // String.join writes null elements as "null". For example, {"Pages", "Home"} gives
        // "Pages|Home", and an empty array gives "", the same result as a null path.
        return String.join("|", path);
    }

    public String getPathAsString() {
        return getPathAsString(metricFolderPath);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EUMIdentifer that = (EUMIdentifer) o;
        // Arrays.equals compares the path element by element, so two identifiers built from
        // separate but equal arrays count as equal.
        return Objects.equals(type, that.type) && Objects.equals(subType, that.subType)
                && Arrays.equals(metricFolderPath, that.metricFolderPath)
                && Objects.equals(entityDefinition, that.entityDefinition);
    }

    @Override
    public int hashCode() {
        // Passes Arrays.hashCode of the path rather than the array itself, so the hash follows the
        // same content-based rule as equals; hashing the raw array would use its identity instead.
        return Objects.hash(type, subType, Arrays.hashCode(metricFolderPath), entityDefinition);
    }

    @Override
    public String toString() {
        // Leaves out entityDefinition, so two identifiers that differ only there print the same
        // text.
        return "EUMIdentifer{type=" + type + ", subType=" + subType + ", path=" + getPathAsString(metricFolderPath) + "}";
    }
}
