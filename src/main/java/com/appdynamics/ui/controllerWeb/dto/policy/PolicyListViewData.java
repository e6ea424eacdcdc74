/*
 * Bundles three arrays (event reactors, actions and action suppression windows) into one bean, so
 * a single object carries all three lists together. No field is initialized, so each getter
 * returns null until its setter has been called.
 */
package com.appdynamics.ui.controllerWeb.dto.policy;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.Action;
import com.fenvetra.ee.controller.api.dto.ActionSuppressionWindow;
import com.fenvetra.ee.controller.api.dto.EventReactor;

@UiCodeGen
@TSCodeGen(exclude = true)
public class PolicyListViewData {
    /**
     * Each setter stores the array reference it is given, so later changes to that array by the
     * caller show up through the matching getter.
     */
    private EventReactor[] eventReactors;
    private Action[] actions;
    private ActionSuppressionWindow[] actionSuppressionWindows;

    public EventReactor[] getEventReactors() {
        return eventReactors;
    }

    public void setEventReactors(EventReactor[] eventReactors) {
        this.eventReactors = eventReactors;
    }

    public Action[] getActions() {
        return actions;
    }

    public void setActions(Action[] actions) {
        this.actions = actions;
    }

    public ActionSuppressionWindow[] getActionSuppressionWindows() {
        return actionSuppressionWindows;
    }

    public void setActionSuppressionWindows(ActionSuppressionWindow[] actionSuppressionWindows) {
        this.actionSuppressionWindows = actionSuppressionWindows;
    }

}
