/*
 * A mutable holder grouping one EventReactor with an Action and a summary string. It can be built
 * empty and filled through setters, or built in one step through the three-argument constructor.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Holds an Event Reactor, its associated Action and a summary.
 */
@AS3CodeGen(exclude=true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class EventSimulationDataItem
{
    private EventReactor eventReactor;
    private Action action;
    private String summary;
    
    public EventSimulationDataItem(){}
    
    /**
     * Stores the three references as given, performing no copying and no null checks.
     */
    public EventSimulationDataItem(EventReactor eventReactor, Action action, 
                                   String summary)
    {
        this.eventReactor = eventReactor;
        this.action = action;
        this.summary = summary;
    }

    public EventReactor getEventReactor()
    {
        return eventReactor;
    }

    public Action getAction()
    {
        return action;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setEventReactor(EventReactor eventReactor)
    {
        this.eventReactor = eventReactor;
    }

    public void setAction(Action action)
    {
        this.action = action;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }
}
