/*
 * Holds the settings of a STATUS_LIGHT dashboard widget: the application and health rule it points
 * at and an inner radius. Each is kept as one field with a plain getter and setter.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard.v2;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen (exclude = true)
@UiCodeGen
@TSCodeGen (exclude = true)
public class StatusLightWidget extends Widget
{

    // These primitives read as 0 until set, so a missing id looks the same as an id of 0.
    private long applicationId;
    private long healthRuleId;
    private int innerRadius;

    public StatusLightWidget()
    {
        super();
        setType(WidgetType.STATUS_LIGHT);
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public long getHealthRuleId() {
        return healthRuleId;
    }

    public void setHealthRuleId(long healthRuleId) {
        this.healthRuleId = healthRuleId;
    }

    public int getInnerRadius() {
        return innerRadius;
    }

    public void setInnerRadius(int innerRadius) {
        this.innerRadius = innerRadius;
    }
}
