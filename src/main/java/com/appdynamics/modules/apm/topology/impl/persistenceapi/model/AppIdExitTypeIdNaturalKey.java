/*
 * Composite natural key for a backend: application id, exit point type and subtype, an identifier
 * string, and an optional discovered value. equals, hashCode and toString all read the same five
 * fields, so keys built from equal values match in hash-based collections.
 */
package com.appdynamics.modules.apm.topology.impl.persistenceapi.model;

import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.NaturalKey;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AppIdExitTypeIdNaturalKey extends NaturalKey {
    private UuidEntityId appId;
    private String exitPointType;
    private String exitPointSubType;
    private String idProp;
    /**
     * The only field allowed to be null; the other four are dereferenced directly in equals and
     * hashCode, so they must be non-null.
     */
    private String discovered;

    public AppIdExitTypeIdNaturalKey(@JsonProperty("appId") UuidEntityId appId,
                                     @JsonProperty("exitPointType") String exitPointType,
                                     @JsonProperty("exitPointSubType") String exitPointSubType,
                                     @JsonProperty("idProp") String idProp,
                                     @JsonProperty("discovered") String discovered) {
        this.appId = appId;
        this.exitPointType = exitPointType;
        this.exitPointSubType = exitPointSubType;
        this.idProp = idProp;
        this.discovered = discovered;
    }

    public UuidEntityId getAppId() {
        return appId;
    }

    public String getExitPointSubType() {
        return exitPointSubType;
    }

    public String getIdProp() {
        return idProp;
    }

    public String getDiscovered() {
        return discovered;
    }

    public String getExitPointType() {
        return exitPointType;
    }

    @Override
    public String toString() {
        // Joins the fields with colons and appends discovered only when present: app A, type HTTP,
        // subtype REST and idProp h give A:HTTP:REST:h, and a discovered value x makes it
        // A:HTTP:REST:h:x.
        return appId + ":" + exitPointType + ":" + exitPointSubType + ":" + idProp + ((discovered != null) ? (":" + discovered) : "");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppIdExitTypeIdNaturalKey that = (AppIdExitTypeIdNaturalKey) o;

        if (!appId.equals(that.appId)) return false;
        if (!exitPointType.equals(that.exitPointType)) return false;
        if (!exitPointSubType.equals(that.exitPointSubType)) return false;
        if (!idProp.equals(that.idProp)) return false;
        // A null discovered matches only another null discovered.
        return discovered != null ? discovered.equals(that.discovered) : that.discovered == null;

    }

    @Override
    public int hashCode() {
        int result = appId.hashCode();
        result = 31 * result + exitPointType.hashCode();
        result = 31 * result + exitPointSubType.hashCode();
        result = 31 * result + idProp.hashCode();
        // A null discovered adds 0, which agrees with equals treating two nulls as equal.
        result = 31 * result + (discovered != null ? discovered.hashCode() : 0);
        return result;
    }
}
