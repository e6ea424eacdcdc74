/*
 * Stores a custom metric definition as plain fields with accessors, and defines value equality
 * over all eight fields. No field is checked or derived from another, so one definition can carry
 * configIds and a dbServerType at the same time.
 */
package com.appdynamics.dbmon.api.dtos;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import java.util.List;
import java.util.Objects;

/**
 * A custom SQL query metric collected on a set of configurations or on every database of one type.
 */
@UiCodeGen
public class CustomMetric {

    private long id;
    private String name;
    private String queryText;
    private int timeIntervalInMin;
    private boolean isDBTypeMetric;
    private DBServerType dbServerType;
    private List<Long> configIds;
    private boolean isEvent;

    public CustomMetric() {
    }

    /**
     * Keeps the configIds list it is given rather than a copy, so later changes to the caller's
     * list show through getConfigIds and change equals and hashCode.
     */
    public CustomMetric(long id, String name, String queryText, int timeIntervalInMin, boolean isDBTypeMetric, DBServerType dbServerType, List<Long> configIds, boolean isEvent) {
        this.id = id;
        this.name = name;
        this.queryText = queryText;
        this.timeIntervalInMin = timeIntervalInMin;
        this.isDBTypeMetric = isDBTypeMetric;
        this.dbServerType = dbServerType;
        this.configIds = configIds;
        this.isEvent = isEvent;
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

    public String getQueryText() {
        return queryText;
    }

    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    public int getTimeIntervalInMin() {
        return timeIntervalInMin;
    }

    public void setTimeIntervalInMin(int timeIntervalInMin) {
        this.timeIntervalInMin = timeIntervalInMin;
    }

    /**
     * Under bean naming, this getIs/setIs pair names the property isDBTypeMetric; an
     * isDBTypeMetric() getter would drop the prefix from the derived name.
     */
    public boolean getIsDBTypeMetric() {
        return isDBTypeMetric;
    }

    public void setIsDBTypeMetric(boolean isDBTypeMetric) {
        this.isDBTypeMetric = isDBTypeMetric;
    }

    public DBServerType getDbServerType() {
        return dbServerType;
    }

    public void setDbServerType(DBServerType dbServerType) {
        this.dbServerType = dbServerType;
    }

    public List<Long> getConfigIds() {
        return configIds;
    }

    public void setConfigIds(List<Long> configIds) {
        this.configIds = configIds;
    }

    /**
     * Same getIs naming as isDBTypeMetric, so the derived property name stays isEvent.
     */
    public boolean getIsEvent() {
        return isEvent;
    }

    public void setIsEvent(boolean isEvent) {
        this.isEvent = isEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CustomMetric)) return false;
        CustomMetric that = (CustomMetric) o;
        // configIds is compared with List.equals, so order counts: [1, 2] and [2, 1] make two
        // metrics unequal, and a null list equals only another null.
        return id == that.id &&
                Objects.equals(name, that.name) &&
                Objects.equals(queryText, that.queryText) &&
                timeIntervalInMin == that.timeIntervalInMin &&
                isDBTypeMetric == that.isDBTypeMetric &&
                Objects.equals(dbServerType, that.dbServerType) &&
                Objects.equals(configIds, that.configIds) &&
                isEvent == that.isEvent;
    }

    @Override
    public int hashCode() {
        // Hashes mutable fields, so changing any of them while the metric is a key in a hash set
        // or map leaves it in the wrong bucket.
        return Objects.hash(id, name, queryText, timeIntervalInMin, isDBTypeMetric, dbServerType, configIds, isEvent);
    }
}
