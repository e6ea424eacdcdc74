/*
 * Mutable bean with one row of the business outcome list: identity and state strings, who created
 * and last changed the definition and when, a health string, the key field name, two aggregate
 * measures and a graph of aggregates. Every field is set separately through its setter and none is
 * derived from another here, so a caller filling a row must keep the values consistent itself.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Summary of a business outcome definition for the list view.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BizOutcomeDefinitionSummary {

    private String id;
    private String name;
    private String description;
    private String state;
    private String createdBy;
    /**
     * Primitive long, so an unset creation time reads as 0 rather than null; the class fixes no
     * unit for it.
     */
    private long createdAt;
    private String lastModifiedBy;
    /**
     * Like createdAt, this defaults to 0 when never set, and a reader cannot tell that apart from
     * an explicit 0.
     */
    private long lastModifiedAt;
    private String health;
    private String keyFieldName;
    /**
     * Primitive long defaulting to 0, stored as given with no unit conversion.
     */
    private long avgTotalTime;
    /**
     * Double stored as given; no range such as 0 to 1 or 0 to 100 is enforced, and NaN is
     * accepted.
     */
    private double conversionRate;
    private BizOutcomeAggregateGraph aggregateGraph;

    public BizOutcomeDefinitionSummary() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    public long getLastModifiedAt() {
        return lastModifiedAt;
    }

    public void setLastModifiedAt(long lastModifiedAt) {
        this.lastModifiedAt = lastModifiedAt;
    }

    public String getHealth() {
        return health;
    }

    public void setHealth(String health) {
        this.health = health;
    }

    public String getKeyFieldName() {
        return keyFieldName;
    }

    public void setKeyFieldName(String keyFieldName) {
        this.keyFieldName = keyFieldName;
    }

    public long getAvgTotalTime() {
        return avgTotalTime;
    }

    public void setAvgTotalTime(long avgTotalTime) {
        this.avgTotalTime = avgTotalTime;
    }

    public double getConversionRate() {
        return conversionRate;
    }

    public void setConversionRate(double conversionRate) {
        this.conversionRate = conversionRate;
    }

    public BizOutcomeAggregateGraph getAggregateGraph() {
        return aggregateGraph;
    }

    public void setAggregateGraph(BizOutcomeAggregateGraph aggregateGraph) {
        this.aggregateGraph = aggregateGraph;
    }
}
