/*
 * Carries the ids of an application, a trigger, an action and an event reactor, plus the trigger's
 * type as a string, each set through its own setter.
 */
package com.appdynamics.ui.controllerWeb.dto.alertRespond;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import lombok.Data;

@UiCodeGen
@TSCodeGen(exclude = true)
@Data
public class AppAdjudicateRunBook {
    private long applicationId;
    private String triggerType;
    private long triggerId;
    private long actionId;
    private long eventReactorId;

    public AppAdjudicateRunBook() {}

    public long getApplicationId() {
        return applicationId;
    }

    public String getTriggerType() {
        return triggerType;
    }

    public long getTriggerId() {
        return triggerId;
    }

    public long getActionId() {
        return actionId;
    }

    public long getEventReactorId() {
        return eventReactorId;
    }



    public void setApplicationId(long applicationId){
        this.applicationId = applicationId;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

    public void setTriggerId(long triggerId) {
        this.triggerId = triggerId;
    }

    public void setActionId(long actionId) {
        this.actionId = actionId;
    }

    public void setEventReactorId(long eventReactorId) {
        this.eventReactorId = eventReactorId;
    }


}
