/*
 * An embeddable component holding one static threshold on a dashboard: a numeric value, a color
 * stored as an int, and an optional name. doToDTO and doFromDTO copy the three fields across one
 * to one. equalsDTO compares by building a fresh DTO and using StaticThreshold's equals.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.dto.dashboard.StaticThreshold;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EntityManager;
import javax.persistence.MappedSuperclass;

@Embeddable
@MappedSuperclass
public class StaticThresholdComponent extends AComponent<StaticThreshold> {

    /**
     * The value and color are primitives mapped as non-null; the name may be null.
     */
    @Column(nullable = false)
    private double value;

    @Column(nullable = false)
    private int color;

    @Column(nullable = true)
    private String name;

    @Override
    protected StaticThreshold doToDTO() {
        StaticThreshold dto = new StaticThreshold();
        dto.setValue(value);
        dto.setColor(color);
        dto.setName(name);
        return dto;
    }

    @Override
    protected void doFromDTO(StaticThreshold dto, EntityManager entityManager) throws IllegalObjectStateException {
        this.setValue(dto.getValue());
        this.setColor(dto.getColor());
        this.setName(dto.getName());
    }

    @Override
    protected boolean equalsDTO(StaticThreshold dto) {
        // Equality follows StaticThreshold.equals on a DTO built by toDTO, so it covers whatever
        // fields that equals compares.
        return toDTO().equals(dto);
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
