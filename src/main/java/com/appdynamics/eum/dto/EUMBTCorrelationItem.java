/*
 * Carries one correlation record of three optional strings, filled through the package-private
 * constructors or the chained with-methods. Jackson serializes it with null fields left out and
 * ignores unknown incoming fields. Equality and hashing cover all three fields, so changing a
 * field after the item sits in a hashed collection changes its hash.
 */
package com.appdynamics.eum.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The JSON payload for a single Business transaction correlation item.
 * <ul>
 * <li>Media Type: application/vnd.appd.eum.bt.correlation.item</li>
 * </ul>
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EUMBTCorrelationItem {

    public static final String MEDIA_TYPE = "application/vnd.appd.eum.bt.correlation.item";
    public static final String MEDIA_TYPE_JSON_VERSION_1_0 = "application/vnd.appd.eum.bt.correlation.item+json;v=1.0";
    /**
     * The latest alias points at version 1.0, so introducing a new version means updating this
     * alias as well.
     */
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST = MEDIA_TYPE_JSON_VERSION_1_0;
    public static final String MEDIA_TYPE_JSON = "application/vnd.appd.eum.bt.correlation.item+json";

    /**
     * The no-argument constructor lets an empty instance be created, for example during JSON
     * binding, with all fields null.
     */
    EUMBTCorrelationItem() {
    }

    /**
     * EUMBTCorrelationItems.addABTInfo uses this constructor to build list entries in one step.
     */
    EUMBTCorrelationItem(String cguid, String serverSnapshotCg, String serverSnapshotError) {
        this.cguid = cguid;
        this.serverSnapshotCg = serverSnapshotCg;
        this.serverSnapshotError = serverSnapshotError;
    }

    /**
     * Each with-method mutates this instance and returns it, so calls can be chained on a single
     * object.
     */
    public EUMBTCorrelationItem withCguid(String cguid) {
        this.cguid = cguid;
        return this;
    }

    public EUMBTCorrelationItem withServerSnapshotCg(String serverSnapshotCg) {
        this.serverSnapshotCg = serverSnapshotCg;
        return this;
    }

    public EUMBTCorrelationItem withServerSnapshotError(String serverSnapshotError) {
        this.serverSnapshotError = serverSnapshotError;
        return this;
    }

    /**
     * The fields are public, so Jackson binds them directly by name, and code can also set them
     * without the with-methods.
     */
    public String cguid;
    public String serverSnapshotCg;
    public String serverSnapshotError;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EUMBTCorrelationItem aMap = (EUMBTCorrelationItem) o;

        // Each comparison is null-safe: two nulls count as equal, while null against a non-null
        // value makes the items unequal.
        if (cguid != null ? !cguid.equals(aMap.cguid) : aMap.cguid != null) return false;
        if (serverSnapshotCg != null ? !serverSnapshotCg.equals(aMap.serverSnapshotCg) : aMap.serverSnapshotCg != null)
            return false;
        if (serverSnapshotError != null ? !serverSnapshotError.equals(aMap.serverSnapshotError) : aMap.serverSnapshotError != null)
            return false;
        return true;
    }


    @Override
    public int hashCode() {
        // The hash folds the three fields in order with multiplier 31, treating null as 0. For
        // example, with only cguid set to "a" (hash 97), the result is 97, then 3007, then 93217.
        int result = 0;
        result = 31 * result + (cguid != null ? cguid.hashCode() : 0);
        result = 31 * result + (serverSnapshotCg != null ? serverSnapshotCg.hashCode() : 0);
        result = 31 * result + (serverSnapshotError != null ? serverSnapshotError.hashCode() : 0);
        return result;
    }


    @Override
    public String toString() {
        // The label is "BT", and only serverSnapshotCg is wrapped in quotes.
        return "BT{" +
                "cguid=" + cguid +
                ", serverSnapshotCg='" + serverSnapshotCg + '\'' +
                ", serverSnapshotError=" + serverSnapshotError +
                '}';
    }
}
