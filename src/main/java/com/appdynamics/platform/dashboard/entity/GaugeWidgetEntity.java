/*
 * Stores a gauge widget in gauge_widget under the GAUGE type and maps it to and from the
 * GaugeWidget DTO. The display flags are nullable Boolean wrappers, so a null flag keeps its null
 * through the database and the DTO. The min and max bounds are primitive ints that start at 0.
 * doFromDTO hands the shared fields to the base class and then copies the six gauge fields, and
 * doToDTO reverses this on a new DTO after populate.
 */
package com.appdynamics.platform.dashboard.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.GaugeWidget;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Table;

@Entity
@DiscriminatorValue("GAUGE")
@Table(name = "gauge_widget")
public class GaugeWidgetEntity extends WidgetEntity<GaugeWidget> {

    /**
     * Boxed so that a null from the DTO survives a round trip instead of turning into false; the
     * other Boolean flags here work the same way.
     */
    @Column(name = "show_labels")
    private Boolean showLabels;

    @Column(name = "show_percent_values")
    private Boolean showPercentValues;

    @Column(name = "use_min_max_values")
    private Boolean useMinMaxValues;

    /**
     * Stored whatever the value of useMinMaxValues, even when it is false or null. Nothing here
     * checks that minValue is not above maxValue, so a DTO with min 10 and max 5 is kept as given.
     */
    @Column(name = "min_value")
    private int minValue;

    @Column(name = "max_value")
    private int maxValue;

    @Column(name = "invert_colors")
    private Boolean invertColors;

    public Boolean getShowLabels() {
        return this.showLabels;
    }

    public void setShowLabels(Boolean showLabels) {
        this.showLabels = showLabels;
    }

    public Boolean getShowPercentValues() {
        return this.showPercentValues;
    }

    public void setShowPercentValues(Boolean showPercentValues) {
        this.showPercentValues = showPercentValues;
    }

    public Boolean getUseMinMaxValues() {
        return this.useMinMaxValues;
    }

    public void setUseMinMaxValues(Boolean useMinMaxValues) {
        this.useMinMaxValues = useMinMaxValues;
    }

    public int getMinValue() {
        return this.minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return this.maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public Boolean getInvertColors() {
        return this.invertColors;
    }

    public void setInvertColors(Boolean invertColors) {
        this.invertColors = invertColors;
    }

    /**
     * Overwrites every gauge field, null flags included, so a DTO that leaves a flag empty clears
     * it here rather than keeping the old value.
     */
    @Override
    protected void doFromDTO(GaugeWidget dto, EntityManager entityManager, Optional IDBasedAppOrCompBackedEntity)
            throws IllegalObjectStateException {
        super.doFromDTO(dto, entityManager, IDBasedAppOrCompBackedEntity);

        this.showLabels = dto.getShowLabels();
        this.showPercentValues = dto.getShowPercentValues();
        this.useMinMaxValues = dto.getUseMinMaxValues();
        this.minValue = dto.getMinValue();
        this.maxValue = dto.getMaxValue();
        this.invertColors = dto.getInvertColors();
    }

    /**
     * Built fresh on each call. populate fills the inherited part first, then the six gauge fields
     * are copied onto it as they stand, nulls included.
     */
    @Override
    protected GaugeWidget doToDTO() {
        GaugeWidget widget = new GaugeWidget();
        populate(widget);

        widget.setShowLabels(this.showLabels);
        widget.setShowPercentValues(this.showPercentValues);
        widget.setUseMinMaxValues(this.useMinMaxValues);
        widget.setMinValue(this.minValue);
        widget.setMaxValue(this.maxValue);
        widget.setInvertColors(this.invertColors);

        return widget;
    }
}
