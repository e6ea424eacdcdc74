/*
 * Holds the filter tree that an events list offers, as arrays of EventListFilterGroup, each
 * holding EventFilterGroupMember entries. The policy violation, ml violation and slow request
 * groups come from field initializers, so each instance gets its own fresh arrays. The event-type
 * groups are assembled by initEventTypes from the three flags passed to the constructor. Policies
 * and tier/node groups start as empty arrays and application starts null. All six arrays and the
 * application can be replaced through setters, and the getters hand back the stored references
 * rather than copies.
 */
package com.appdynamics.ui.common.api.events;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.Application;

import java.util.ArrayList;

/**
 * Only the three-flag constructor is declared, so there is no no-argument constructor, and every
 * instance has eventTypes filled at creation.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class EventFilterViewData {

    /**
     * The ml group and each of its members share this filter type, so changing it here keeps the
     * group and its members in step.
     */
    private static final String ANOMALY_FILTER_TYPE = "mlViolations";
    private static final String ANOMALY_FILTER_GROUP_TITLE = "ms_eventCategory_mlViolation";
    /**
     * The member names below fill mlViolations in this order: started, upgraded and downgraded
     * severity, ended, then canceled, each in warning and critical forms.
     */
    private static final String ANOMALY_STARTED_WARNING_NAME = "mlViolationStartedWarning";
    private static final String ANOMALY_STARTED_CRITICAL_NAME = "mlViolationStartedCritical";
    private static final String ANOMALY_UPGRADED_NAME = "mlViolationWarningToCritical";
    private static final String ANOMALY_DOWNGRADED_NAME = "mlViolationCriticalToWarning";
    private static final String ANOMALY_ENDED_WARNING_NAME = "mlViolationEndedWarning";
    private static final String ANOMALY_ENDED_CRITICAL_NAME = "mlViolationEndedCritical";
    private static final String ANOMALY_CANCELED_WARNING_NAME = "mlViolationCanceledWarning";
    private static final String ANOMALY_CANCELED_CRTICAL_NAME = "mlViolationCanceledCritical";

    /**
     * One group whose own filterType and each member's filterType is the literal policyViolations.
     * Its ten members include two continues states that the ml group lacks. The last three
     * arguments mark it open, not selected and partially selected.
     */
    private EventListFilterGroup[] policyViolations = new EventListFilterGroup[]{
            new EventListFilterGroup(
                    -1,
                    "ms_eventCategory_policyViolation",
                    "policyViolations",
                    new EventFilterGroupMember[]{
                            new EventFilterGroupMember(-1, "policyViolationStartedWarning", "policyViolations"),
                            new EventFilterGroupMember(-1, "policyViolationStartedCritical", "policyViolations"),
                            new EventFilterGroupMember(-1, "policyViolationWarningToCritical", "policyViolations"),
                            new EventFilterGroupMember(-1, "policyViolationCriticalToWarning", "policyViolations"),
                            new EventFilterGroupMember(-1, "policyViolationContinuesCritical", "policyViolations"),
                            new EventFilterGroupMember(-1, "policyViolationContinuesWarning", "policyViolations"),
                            new EventFilterGroupMember(-1, "policyViolationEndedCritical", "policyViolations"),
                            new EventFilterGroupMember(-1, "policyViolationEndedWarning", "policyViolations"),
                            new EventFilterGroupMember(-1, "policyViolationCanceledCritical", "policyViolations"),
                            new EventFilterGroupMember(-1, "policyViolationCanceledWarning", "policyViolations"),
                    },
                    true,
                    false,
                    true)
    };

    /**
     * This group has the same shape and the same three flags as policyViolations but is built from
     * the constants above. It has eight members and no continues entries.
     */
    private EventListFilterGroup[] mlViolations = new EventListFilterGroup[]{
            new EventListFilterGroup(
                    -1,
                    ANOMALY_FILTER_GROUP_TITLE,
                    ANOMALY_FILTER_TYPE,
                    new EventFilterGroupMember[]{
                            new EventFilterGroupMember(-1, ANOMALY_STARTED_WARNING_NAME, ANOMALY_FILTER_TYPE),
                            new EventFilterGroupMember(-1, ANOMALY_STARTED_CRITICAL_NAME, ANOMALY_FILTER_TYPE),
                            new EventFilterGroupMember(-1, ANOMALY_UPGRADED_NAME, ANOMALY_FILTER_TYPE),
                            new EventFilterGroupMember(-1, ANOMALY_DOWNGRADED_NAME, ANOMALY_FILTER_TYPE),
                            new EventFilterGroupMember(-1, ANOMALY_ENDED_WARNING_NAME, ANOMALY_FILTER_TYPE),
                            new EventFilterGroupMember(-1, ANOMALY_ENDED_CRITICAL_NAME, ANOMALY_FILTER_TYPE),
                            new EventFilterGroupMember(-1, ANOMALY_CANCELED_WARNING_NAME, ANOMALY_FILTER_TYPE),
                            new EventFilterGroupMember(-1, ANOMALY_CANCELED_CRTICAL_NAME, ANOMALY_FILTER_TYPE)
                    },
                    true,
                    false,
                    true)
    };

    /**
     * This group has three members, and all three flags are false, so unlike the two groups above
     * it starts closed, unselected and not partially selected.
     */
    private EventListFilterGroup[] slowRequests = new EventListFilterGroup[]{
            new EventListFilterGroup(
                    -1,
                    "ms_eventCategory_slow",
                    "slowRequests",
                    new EventFilterGroupMember[]{
                            new EventFilterGroupMember(-1, "slowRequest", "slowRequests"),
                            new EventFilterGroupMember(-1, "verySlowRequest", "slowRequests"),
                            new EventFilterGroupMember(-1, "stalledRequest", "slowRequests"),
                    },
                    false,
                    false,
                    false)
    };

    /**
     * Written only at the end of initEventTypes during construction or by setEventTypes, so it is
     * non-null after construction unless a caller sets null.
     */
    private EventListFilterGroup[] eventTypes;

    /**
     * Adds groups in a fixed order: five that are always present, then two synthetic groups, one
     * mobile group and one network group, each only when its flag is true. The result therefore
     * holds between 5 and 9 groups. For example, the flags (false, true, false) give 6 groups with
     * the mobile crash group last. Every group and member here carries id -1 and filterType
     * eventTypes.
     */
    private void initEventTypes(boolean syntheticEnabled, boolean mobileEnabled, boolean npmEnabled) {
        // The local list shadows the field of the same name, and the field is only assigned once
        // the list is complete.
        ArrayList<EventListFilterGroup> eventTypes = new ArrayList<EventListFilterGroup>();
        // Every group added in this method is passed open true, selected true and partial false,
        // except the discovery group.
        eventTypes.add(new EventListFilterGroup(
                        -1,
                        "ms_eventCategory_codeProblems",
                        "eventTypes",
                        new EventFilterGroupMember[]{
                                new EventFilterGroupMember(-1, "codeDeadlock", "eventTypes"),
                                new EventFilterGroupMember(-1, "resourcePoolLimit", "eventTypes"),
                        },
                        true,
                        true,
                        false)
        );
        eventTypes.add(new EventListFilterGroup(
                        -1,
                        "ms_eventCategory_appChanges",
                        "eventTypes",
                        new EventFilterGroupMember[]{
                                new EventFilterGroupMember(-1, "applicationDeployment", "eventTypes"),
                                new EventFilterGroupMember(-1, "appServerRestart", "eventTypes"),
                                new EventFilterGroupMember(-1, "appConfigChange", "eventTypes"),
                        },
                        true,
                        true,
                        false)
        );
        eventTypes.add(new EventListFilterGroup(
                        -1,
                        "ms_eventCategory_infraEvents",
                        "eventTypes",
                        new EventFilterGroupMember[]{
                                new EventFilterGroupMember(-1, "applicationCrash", "eventTypes"),
                                new EventFilterGroupMember(-1, "clrCrash", "eventTypes"),
                        },
                        true,
                        true,
                        false)
        );
        eventTypes.add(new EventListFilterGroup(
                        -1,
                        "ms_eventCategory_adConfigWarnings",
                        "eventTypes",
                        new EventFilterGroupMember[]{
                                new EventFilterGroupMember(-1, "license", "eventTypes"),
                                new EventFilterGroupMember(-1, "controllerDiskSpaceLow", "eventTypes"),
                                new EventFilterGroupMember(-1, "agentVersionNewerThanController", "eventTypes"),
                                new EventFilterGroupMember(-1, "agentConfigurationError", "eventTypes")
                        },
                        true,
                        true,
                        false)
        );
        // This is the only group in this method passed isSelected false, so discovery events start
        // deselected while every other event-type group starts selected.
        eventTypes.add(new EventListFilterGroup(
                        -1,
                        "ms_eventCategory_discovery",
                        "eventTypes",
                        new EventFilterGroupMember[]{
                                new EventFilterGroupMember(-1, "applicationDiscovered", "eventTypes"),
                                new EventFilterGroupMember(-1, "tierDiscovered", "eventTypes"),
                                new EventFilterGroupMember(-1, "nodeDiscovered", "eventTypes"),
                                new EventFilterGroupMember(-1, "machineDiscovered", "eventTypes"),
                                new EventFilterGroupMember(-1, "btDiscovered", "eventTypes"),
                                new EventFilterGroupMember(-1, "serviceEndpointDiscovered", "eventTypes"),
                                new EventFilterGroupMember(-1, "backendDiscovered", "eventTypes")
                        },
                        true,
                        false,
                        false)
        );

        // Both synthetic groups are added together or not at all, availability before performance,
        // and always after the five base groups.
        if (syntheticEnabled) {
            eventTypes.add(new EventListFilterGroup(
                            -1,
                            "ms_eventCategory_synthetic_availability",
                            "eventTypes",
                            new EventFilterGroupMember[]{
                                    new EventFilterGroupMember(-1, "syntheticAvailabilityHealthy", "eventTypes"),
                                    new EventFilterGroupMember(-1, "syntheticAvailabilityWarning", "eventTypes"),
                                    new EventFilterGroupMember(-1, "syntheticAvailabilityConfirmedWarning", "eventTypes"),
                                    new EventFilterGroupMember(-1, "syntheticAvailabilityOngoingWarning", "eventTypes"),
                                    new EventFilterGroupMember(-1, "syntheticAvailabilityError", "eventTypes"),
                                    new EventFilterGroupMember(-1, "syntheticAvailabilityConfirmedError", "eventTypes"),
                                    new EventFilterGroupMember(-1, "syntheticAvailabilityOngoingError", "eventTypes"),
                            },
                            true,
                            true,
                            false)
            );
            eventTypes.add(new EventListFilterGroup(
                            -1,
                            "ms_eventCategory_synthetic_performance",
                            "eventTypes",
                            new EventFilterGroupMember[]{
                                    new EventFilterGroupMember(-1, "syntheticPerformanceHealthy", "eventTypes"),
                                    new EventFilterGroupMember(-1, "syntheticPerformanceWarning", "eventTypes"),
                                    new EventFilterGroupMember(-1, "syntheticPerformanceConfirmedWarning", "eventTypes"),
                                    new EventFilterGroupMember(-1, "syntheticPerformanceOngoingWarning", "eventTypes"),
                                    new EventFilterGroupMember(-1, "syntheticPerformanceCritical", "eventTypes"),
                                    new EventFilterGroupMember(-1, "syntheticPerformanceConfirmedCritical", "eventTypes"),
                                    new EventFilterGroupMember(-1, "syntheticPerformanceOngoingCritical", "eventTypes"),
                            },
                            true,
                            true,
                            false)
            );
        }
        // The mobile crash group has a single member and follows the synthetic groups when those
        // are present.
        if(mobileEnabled){
            eventTypes.add(new EventListFilterGroup(
                            -1,
                            "ms_eventCategory_mobile_crash",
                            "eventTypes",
                            new EventFilterGroupMember[]{
                                    new EventFilterGroupMember(-1, "mobileNewCrash", "eventTypes"),
                            },
                            true,
                            true,
                            false)
            );
        }

        // The network group is added last, so when npmEnabled is true it is always the final
        // element of eventTypes.
        if(npmEnabled){
            eventTypes.add(new EventListFilterGroup(
                            -1,
                            "ms_eventCategory_Network",
                            "eventTypes",
                            new EventFilterGroupMember[]{
                                    new EventFilterGroupMember(-1, "networkIncluded", "eventTypes")
                            },
                            true,
                            true,
                            false)
            );
        }

        // Passing an array already sized to the list lets toArray fill and return that same array,
        // keeping the list's order.
        this.eventTypes = eventTypes.toArray(
                new EventListFilterGroup[eventTypes.size()]);
    }

    /**
     * Field initializers for policyViolations, mlViolations and slowRequests run before this body,
     * so those arrays are already set when initEventTypes runs. The flags are used only here and
     * are not stored.
     */
    public EventFilterViewData(boolean syntheticEnabled, boolean mobileEnabled, boolean npmEnabled){
        this.initEventTypes(syntheticEnabled, mobileEnabled, npmEnabled);
        // Empty arrays rather than null, so readers of getPolicies and getTierNodeFilterGroups get
        // length 0 until a setter replaces them.
        this.policies = new EventListFilterGroup[]{};
        this.tierNodeFilterGroups = new EventListFilterGroup[]{};
    }

    // policy settings
    private EventListFilterGroup[] policies;

    private EventListFilterGroup[] tierNodeFilterGroups;

    /**
     * Null until setApplication is called, since the constructor does not set it.
     */
    private Application application;

    /**
     * Returns the stored array itself, so a caller changing its elements changes this object's
     * filter tree.
     */
    public EventListFilterGroup[] getPolicyViolations() {
        return policyViolations;
    }

    /**
     * Stores the argument as given, without copying or a null check.
     */
    public void setPolicyViolations(EventListFilterGroup[] policyViolations) {
        this.policyViolations = policyViolations;
    }

    public EventListFilterGroup[] getMlViolations() {
        return mlViolations;
    }

    /**
     * Replaces the whole ml group array, including the one built from the constants above.
     */
    public void setMlViolations(EventListFilterGroup[] mlViolations) {
        this.mlViolations = mlViolations;
    }

    public EventListFilterGroup[] getSlowRequests() {
        return slowRequests;
    }

    /**
     * The replacement is not checked, so a null or empty array is kept as is.
     */
    public void setSlowRequests(EventListFilterGroup[] slowRequests) {
        this.slowRequests = slowRequests;
    }

    public EventListFilterGroup[] getEventTypes() {
        return eventTypes;
    }

    /**
     * Replaces the groups built by initEventTypes, so the constructor flags have no further effect
     * on eventTypes after this call.
     */
    public void setEventTypes(EventListFilterGroup[] eventTypes) {
        this.eventTypes = eventTypes;
    }

    public EventListFilterGroup[] getPolicies() {
        return policies;
    }

    /**
     * Replaces the empty array set by the constructor, and null is accepted.
     */
    public void setPolicies(EventListFilterGroup[] policies) {
        this.policies = policies;
    }

    public EventListFilterGroup[] getTierNodeFilterGroups() {
        return tierNodeFilterGroups;
    }

    /**
     * Like setPolicies, this overwrites the constructor's empty array with the argument as given.
     */
    public void setTierNodeFilterGroups(EventListFilterGroup[] tierNodeFilterGroups) {
        this.tierNodeFilterGroups = tierNodeFilterGroups;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * The only way application is ever set.
     */
    public void setApplication(Application application) {
        this.application = application;
    }
}
