/*
 * Represents a name/value label with an optional type, compared by all three parts so it can sit
 * in hash sets without duplicates. Jackson builds it through the annotated constructor.
 */
package com.appdynamics.platform.services.entitystore.model.entity;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Optional;

import java.util.Objects;

public class Tag {

    public static TagType NO_TAG_TYPE = null;

    private Optional<TagType> type;
    private String name;
    private String value;

    @JsonCreator
    public Tag(@JsonProperty("name") String name, @JsonProperty("value") String value, @JsonProperty("type") TagType type) {

        // Name is the only required part; equals and hashCode call methods on it with no null
        // check.
        if (name == null) {
            throw new IllegalArgumentException("null name");
        }
        this.name = name;
        this.value = value;
        // A null type becomes Optional.absent, so the type field is never null and equals can call
        // it directly.
        this.type = Optional.fromNullable(type);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public Optional<TagType> getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Tag tag = (Tag) o;

        if (!type.equals(tag.type)) {
            return false;
        }
        if (!name.equals(tag.name)) {
            return false;
        }
        return Objects.equals(value, tag.value);
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        // Equal tags share name, type and value, so they get equal hashes; a tag with null value
        // and absent type hashes to 31 times the name's hash plus the absent Optional's hash.
        result = 31 * result + type.hashCode() + (value != null ? value.hashCode() : 0);
        return result;
    }
}
