/*
 * Serializable value holder pairing a numeric id with a name; the no-argument constructor and
 * setters let it be filled field by field, while equality, hashing and the text form all use both
 * fields.
 */
package com.fenvetra.ee.controller.beans.analytics.autodata;

import java.io.Serializable;
import java.util.Objects;

/**
 * An entity, such as an application, for which analytics collected data automatically: its id and
 * name.
 */
public class DataCollectionEntityStatsServerDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;

    public DataCollectionEntityStatsServerDto() {
    }

    public DataCollectionEntityStatsServerDto(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DataCollectionEntityStatsServerDto that = (DataCollectionEntityStatsServerDto) o;
        // Equal only when both id and name match; two null names count as equal, so id 7 with a
        // null name equals another id 7 with a null name.
        return id == that.id && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public String toString() {
        return "DataCollectionEntityStatsServerDto[id=" + id + ", name=" + name + "]";
    }
}
