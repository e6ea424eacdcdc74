/*
 * Assembles an EventStreamItemFilter through fluent calls on one filter created in the
 * constructor, which starts out listing the critical and warning policy-open event types. Each add
 * method overwrites one field of that filter with an array built from the given list, so a second
 * call replaces the first rather than adding to it. build returns the same instance it has been
 * editing, so changes made after build still reach that object.
 */
package com.appdynamics.controllercommander.entities.runbookcommon;

import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.dto.CustomEventFilter;
import com.fenvetra.ee.controller.api.dto.EventNotificationTypeWrapper;
import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;

import java.util.List;

public class EventStreamItemFilterBuilder {
    private EventStreamItemFilter itemFilter;

    public EventStreamItemFilterBuilder() {
        this.itemFilter = new EventStreamItemFilter();
        EventNotificationTypeWrapper[] eventWrappers = {
                new EventNotificationTypeWrapper(EventType.POLICY_OPEN_CRITICAL.name()),
                new EventNotificationTypeWrapper(EventType.POLICY_OPEN_WARNING.name()),
        };
        itemFilter.setEventTypeWrappers(eventWrappers);
    }

    /**
     * Replaces the two default event types, so an empty list leaves the filter with no event types
     * at all.
     */
    public EventStreamItemFilterBuilder addEventWrappers(List<EventNotificationTypeWrapper> wrapperList){
        itemFilter.setEventTypeWrappers(wrapperList.toArray(new EventNotificationTypeWrapper[0]));
        return this;
    }

    public EventStreamItemFilterBuilder addHealthRules(List<PolicyTemplate> policyTemplateList){
        // Only the ids are kept, in list order. For example, a list of two templates with ids 4
        // and 9 becomes the array {4, 9}.
        long[] healthRuleIds = new long[policyTemplateList.size()];
        int count = 0;
        for(PolicyTemplate policyTemplate : policyTemplateList){
            healthRuleIds[count] = policyTemplate.getId();
            count++;
        }
        itemFilter.setPolicyIds(healthRuleIds);
        return this;
    }

    public EventStreamItemFilterBuilder addRequestUserExperiences(List<RequestUserExperience> requestUserExperienceList){
        itemFilter.setRequestExperiences(requestUserExperienceList.toArray(new RequestUserExperience[0]));
        return this;
    }

    /**
     * Delegates to the filter itself and acts on the filter as it stands at the time of the call.
     */
    public EventStreamItemFilterBuilder setupBooleanFlagsFromEventsAndUserExperiences(){
        itemFilter.setupBooleanFlagsFromEventTypesAndUserExperiences();
        return this;
    }

    public EventStreamItemFilterBuilder addCustomEventFilter(List<CustomEventFilter> customEventFilterList){
        itemFilter.setCustomEventFilters(customEventFilterList.toArray(new CustomEventFilter[0]));
        return this;
    }

    public EventStreamItemFilter build(){
        return itemFilter;
    }

}
