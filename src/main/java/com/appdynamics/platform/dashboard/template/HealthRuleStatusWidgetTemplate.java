/*
 * Extends WidgetTemplate with a health rule reference, held as an EntityUniqueIdentifierTemplate,
 * and an inner radius.
 */
package com.appdynamics.platform.dashboard.template;

import com.fenvetra.ee.controller.importexport.model.shared.EntityUniqueIdentifierTemplate;

public class HealthRuleStatusWidgetTemplate extends WidgetTemplate {
    private EntityUniqueIdentifierTemplate healthRule;
    /**
     * As a primitive int, the radius reads 0 until set.
     */
    private int innerRadius;

    public EntityUniqueIdentifierTemplate getHealthRule() {
        return healthRule;
    }

    public void setHealthRule(EntityUniqueIdentifierTemplate healthRule) {
        this.healthRule = healthRule;
    }

    public int getInnerRadius() {
        return innerRadius;
    }

    public void setInnerRadius(int innerRadius) {
        this.innerRadius = innerRadius;
    }
}
