/*
 * Describes a searchable entity of any kind: an id, type and account, a version, an active flag, a
 * name and a list of typed attributes. Plain getters and setters hold the scalar fields.
 * attributes has no setter and starts as an empty ArrayList, so a new entity's list is never null,
 * and attributes are changed by adding to getAttributes(). Each TypedNameValuePair carries a name,
 * a type and typed values among string, double, long and boolean.
 */
package com.appdynamics.analytics.shared.rest.dto.entitysearch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GenericEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * active defaults to false, so a new entity is inactive until setActive(true) is called.
     */
    private boolean active;
    private String name;

    /**
     * version is a plain long with no ordering rule here, and it is 0 until set.
     */
    private long version;
    private String id;
    private String type;
    private String accountId;
    private List<TypedNameValuePair> attributes = new ArrayList<TypedNameValuePair>();

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The live list of labels and attributes the entity is searched by.
     */
    public List<TypedNameValuePair> getAttributes() {
        return attributes;
    }

    /**
     * A named value of a type, such as a tag or a searchable property of the entity. One of the
     * values is set, according to the type.
     */
    public static class TypedNameValuePair implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * type is set only through the one-argument constructor and has no setter, so a pair made
         * with the no-argument constructor keeps a null type.
         */
        private String type;
        private String name;
        private String stringValue;
        /**
         * The values are boxed so unused ones stay null. For example, after setLongValue(42L)
         * alone, the other three getters all return null.
         */
        private Double doubleValue;
        private Long longValue;
        private Boolean booleanValue;

        public TypedNameValuePair() {
        }

        public TypedNameValuePair(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStringValue() {
            return stringValue;
        }

        public void setStringValue(String stringValue) {
            this.stringValue = stringValue;
        }

        public Double getDoubleValue() {
            return doubleValue;
        }

        public void setDoubleValue(Double doubleValue) {
            this.doubleValue = doubleValue;
        }

        public Long getLongValue() {
            return longValue;
        }

        public void setLongValue(Long longValue) {
            this.longValue = longValue;
        }

        public Boolean getBooleanValue() {
            return booleanValue;
        }

        public void setBooleanValue(Boolean booleanValue) {
            this.booleanValue = booleanValue;
        }
    }
}
