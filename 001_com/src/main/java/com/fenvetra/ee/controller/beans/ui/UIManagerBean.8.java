package com.fenvetra.ee.controller.beans.ui;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.constants.PolicyTemplateType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.policies.PolicyTemplate;
import com.fenvetra.ee.controller.api.dto.preferences.GeneralUserPreferences;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreferenceKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAccountConfigurationManager;
import com.fenvetra.ee.controller.api.services.model.IPolicyManager;
import com.fenvetra.ee.controller.api.services.model.IUserPreferenceManager;
import com.fenvetra.ee.controller.api.services.ui.IUIManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.events.EventInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.apache.commons.lang.ArrayUtils;

/**
 * Stateless session bean for UI-facing operations: test event generation, the current user's
 * general preferences, and account configuration properties.
 */
@Stateless
@Local({IUIManager.class, IUIManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class UIManagerBean extends AControllerSessionBean implements IUIManagerInternal {


    @EJB
    private IEventManagerInternal eventManagerInternal;

    @EJB
    private IUserPreferenceManager userPreferenceManager;

    @EJB
    private IApplicationComponentManagerInternal applicationComponentManager;

    @EJB
    private IPolicyManager policyManager;

    @EJB
    private IApplicationManagerInternal applicationManager;

    @Inject
    private IIdentityManager identityManager;

    @Inject
    private BtService btService;

    // Each entry produces one INFO LICENSE event in generateTestEvents; the array is public,
    // static and not final, so callers can change its contents.
    public static String[] subtypesForLicense =
            new String[]{"License File Not Found",
            "License Expired",
            "License Limit Reached",
            "Invalid License File"
            };

    @EJB
    private IAccountConfigurationManager accountConfigurationManager;

    // Creates fake events across the application, its components, their nodes and its non-excluded
    // business transactions, and returns one summary line per created event. The event count grows
    // with components times nodes times event types times severities, plus policies for the
    // violation types.
    @Override
    public String  generateTestEvents( long applicationId) {

        StringBuilder summary = new StringBuilder();

        Application application = null;
        ApplicationComponent[] applicationComponents = null;
        List<BusinessTransaction> businessTransactions = null;
        PolicyTemplate[] policies = null;

        // All four lookups run before any event is created, so a ServerException from any of them
        // leaves no events behind.
        try {
            application = applicationManager.getApplicationById(applicationId);
            applicationComponents = applicationComponentManager.getAllApplicationComponents(applicationId);
            businessTransactions = this.btService.getAllNonExcludedBts(applicationId);
            policies = policyManager.getAllPoliciesForApplication(applicationId);

            // app level outside of component
            EventInternal  fakeEventBT = new EventInternal();
            Date timestampBT = new Date();
            fakeEventBT .addAffectedEntity( EntityType.APPLICATION, applicationId);
            fakeEventBT.setEventTime(timestampBT.getTime());
            fakeEventBT.setEventType(EventType.BT_SLA_VIOLATION);
            fakeEventBT.setSeverity(NotificationSeverity.INFO);
            StringBuilder eventSummaryBT = new StringBuilder();
            eventSummaryBT.append("Fake ").append(NotificationSeverity.INFO.name()).append(" ").
                    append(EventType.BT_SLA_VIOLATION.name()).
                    append(" event at ").append(timestampBT).
                    append(" for app ").append(application.getName());
            fakeEventBT.setEventSummary(eventSummaryBT.toString());
            // A single owner of type APPLICATION is built once and reused for every event below,
            // including the component, node and business transaction events.
            EventOwner eventOwner = new EventOwner(EntityType.APPLICATION, applicationId);
            eventManagerInternal.createEventInternal(eventOwner, fakeEventBT);
            summary.append("Succeeded - created test event '").append(eventSummaryBT.toString()).append("\n");




            // app level outside of component
            for(EventType eventType : eventTypesAll) {
                if(!isPolicyViolationEvent(eventType)) {

                    // LICENSE events are generated only at application level, one INFO event per
                    // entry in subtypesForLicense; the component, node and business transaction
                    // passes below skip LICENSE.
                    if(eventType == EventType.LICENSE) {
                        for (String subtypeForLicense : subtypesForLicense) {
                            EventInternal fakeEvent = new EventInternal();
                            Date timestamp = new Date();
                            fakeEvent.addAffectedEntity(EntityType.APPLICATION, applicationId);
                            fakeEvent.setEventTime(timestamp.getTime());
                            fakeEvent.setEventType(eventType);
                            fakeEvent.setSubType(subtypeForLicense);
                            fakeEvent.setSeverity(NotificationSeverity.INFO);
                            StringBuilder eventSummary = new StringBuilder();
                            eventSummary.append("Fake ").append(eventType.name()).append(" ").append(subtypeForLicense).
                                    append(" event at ").append(timestamp).
                                    append(" for app ").append(application.getName());
                            fakeEvent.setEventSummary(eventSummary.toString());
                            eventManagerInternal.createEventInternal(eventOwner, fakeEvent);
                            summary.append("Succeeded - created test event '").append(eventSummary.toString()).append("\n");

                        }

                    } else {

                        for (NotificationSeverity ns : NotificationSeverity.values()) {
                            EventInternal fakeEvent = new EventInternal();
                            Date timestamp = new Date();
                            fakeEvent.addAffectedEntity(EntityType.APPLICATION, applicationId);
                            fakeEvent.setEventTime(timestamp.getTime());
                            fakeEvent.setEventType(eventType);
                            fakeEvent.setSeverity(ns);
                            StringBuilder eventSummary = new StringBuilder();
                            eventSummary.append("Fake ").append(ns.name()).append(" ").append(eventType.name()).
                                    append(" event at ").append(timestamp).
                                    append(" for app ").append(application.getName());
                            fakeEvent.setEventSummary(eventSummary.toString());
                            eventManagerInternal.createEventInternal(eventOwner, fakeEvent);
                            summary.append("Succeeded - created test event '").append(eventSummary.toString()).append("\n");
                        }

                        // In addition to the per-severity events, APP_SERVER_RESTART gets one INFO
                        // event whose affected entities list the application plus every component
                        // and each of its nodes. This costs one node lookup per component.
                        if (eventType == EventType.APP_SERVER_RESTART) {
                            EventInternal fakeEvent = new EventInternal();
                            Date timestamp = new Date();
                            fakeEvent.addAffectedEntity(EntityType.APPLICATION, applicationId);
                            // add all components and nodes into an app event
                            for( ApplicationComponent ac :  applicationComponents) {
                                fakeEvent.addAffectedEntity(EntityType.APPLICATION_COMPONENT, ac.getId());
                                ApplicationComponentNode[] nodes = applicationComponentManager.getApplicationComponentNodesByComponentId(ac.getId());
                                for( ApplicationComponentNode node :  nodes) {
                                    fakeEvent.addAffectedEntity(EntityType.APPLICATION_COMPONENT_NODE, node.getId());
                                }
                            }
                            fakeEvent.setEventTime(timestamp.getTime());
                            fakeEvent.setEventType(eventType);
                            fakeEvent.setSeverity(NotificationSeverity.INFO);
                            StringBuilder eventSummary = new StringBuilder();
                            eventSummary.append("Fake DOT NET info ").append(eventType.name()).
                                    append(" event at ").append(timestamp).
                                    append(" for app ").append(application.getName());
                            fakeEvent.setEventSummary(eventSummary.toString());
                            eventManagerInternal.createEventInternal(eventOwner, fakeEvent);
                            summary.append("Succeeded - created test event '").append(eventSummary.toString()).append("\n");
                        }
                    }
                } else {
                    // Policy-violation event types at application level are only generated per
                    // OVERALL_APPLICATION policy, never at INFO severity, and carry the policy id
                    // and the template type name as subtype. With no such policy, nothing is
                    // generated for these types.
                    for(PolicyTemplate policy : policies) {
                        if(policy.getType() == PolicyTemplateType.OVERALL_APPLICATION) {
                            for (NotificationSeverity ns : NotificationSeverity.values()) {
                                if(ns != NotificationSeverity.INFO){
                                    EventInternal fakeEvent = new EventInternal();
                                    Date timestamp = new Date();
                                    fakeEvent.addAffectedEntity(EntityType.APPLICATION, applicationId);
                                    fakeEvent.addAffectedEntity(EntityType.POLICY, policy.getId());
                                    fakeEvent.setEventTime(timestamp.getTime());
                                    fakeEvent.setEventType(eventType);
                                    fakeEvent.setSeverity(ns);
                                    fakeEvent.setSubType(policy.getType().name());
                                    StringBuilder eventSummary = new StringBuilder();
                                    eventSummary.append("Fake ").append(ns.name()).append(" ").append(eventType.name()).
                                            append(" event at ").append(timestamp).
                                            append(" for app ").append(application.getName()).
                                            append(" and policy ").append(policy.getName());
                                    fakeEvent.setEventSummary(eventSummary.toString());
                                    eventManagerInternal.createEventInternal(eventOwner, fakeEvent);
                                    summary.append("Succeeded - created test event '").append(eventSummary.toString()).append("\n");
                                }
                            }
                        }
                    }
                }
            }

            // component
            for (ApplicationComponent ac : applicationComponents) {

                // Components get one event per severity for each type that is neither LICENSE nor
                // a policy violation; policy-violation events are only generated for nodes and
                // business transactions.
                for (EventType eventType : eventTypesAll) {
                    if(eventType != EventType.LICENSE && !isPolicyViolationEvent(eventType) ) {
                        for (NotificationSeverity ns : NotificationSeverity.values()) {

                            EventInternal fakeEvent = new EventInternal();
                            Date timestamp = new Date();
                            fakeEvent.addAffectedEntity(EntityType.APPLICATION, applicationId);
                            fakeEvent.addAffectedEntity(EntityType.APPLICATION_COMPONENT, ac.getId());
                            fakeEvent.setEventTime(timestamp.getTime());
                            fakeEvent.setEventType(eventType);
                            fakeEvent.setSeverity(ns);
                            StringBuilder eventSummary = new StringBuilder();
                            eventSummary.append("Fake ").append(ns.name()).append(" ").append(eventType.name()).
                                    append(" event at ").append(timestamp).
                                    append(" for ").append(ac.getName());
                            fakeEvent.setEventSummary(eventSummary.toString());

                            eventManagerInternal.createEventInternal(eventOwner, fakeEvent);
                            summary.append("Succeeded - created test event '").append(eventSummary.toString()).append("\n");
                        }

                    }
                }
                // component / node
                ApplicationComponentNode[] nodes = applicationComponentManager.getApplicationComponentNodesByComponentId(ac.getId());
                for( ApplicationComponentNode node : nodes ) {
                    for(EventType eventType : eventTypesAll) {
                        if(eventType != EventType.LICENSE) {
                            if(!isPolicyViolationEvent(eventType)) {

                                for (NotificationSeverity ns : NotificationSeverity.values()) {

                                    EventInternal fakeEvent = new EventInternal();
                                    Date timestamp = new Date();
                                    fakeEvent.addAffectedEntity(EntityType.APPLICATION, applicationId);
                                    fakeEvent.addAffectedEntity(EntityType.APPLICATION_COMPONENT, ac.getId());
                                    fakeEvent.addAffectedEntity(EntityType.APPLICATION_COMPONENT_NODE, node.getId());
                                    fakeEvent.setEventTime(timestamp.getTime());
                                    fakeEvent.setEventType(eventType);
                                    fakeEvent.setSeverity(ns);
                                    StringBuilder eventSummary = new StringBuilder();
                                    eventSummary.append("Fake ").append(ns.name()).append(" ").append(eventType.name()).
                                            append(" event at ").append(timestamp).
                                            append(" for ").append(ac.getName()).append(" / ").append(node.getName());
                                    fakeEvent.setEventSummary(eventSummary.toString());

                                    eventManagerInternal.createEventInternal(eventOwner, fakeEvent);
                                    summary.append("Succeeded - created test event '").append(eventSummary.toString()).append("\n");
                                }
                            } else {

                                // At node level, policy violations are generated only for the four
                                // node-scoped template types listed here, one per non-INFO
                                // severity, each affecting application, component, node and
                                // policy.
                                for(PolicyTemplate policy : policies) {
                                    if(policy.getType() == PolicyTemplateType.NODE_HEALTH_TRANSACTION_PERFORMANCE
                                            || policy.getType() == PolicyTemplateType.INFRASTRUCTURE
                                            || policy.getType() == PolicyTemplateType.NETVIZ
                                            || policy.getType() == PolicyTemplateType.JMX) {
                                        for(NotificationSeverity ns : NotificationSeverity.values()) {
                                            if(ns != NotificationSeverity.INFO)  {
                                                EventInternal fakeEvent = new EventInternal();
                                                Date timestamp = new Date();
                                                fakeEvent.addAffectedEntity(EntityType.APPLICATION, applicationId);
                                                fakeEvent.addAffectedEntity(EntityType.APPLICATION_COMPONENT, ac.getId());
                                                fakeEvent.addAffectedEntity(EntityType.APPLICATION_COMPONENT_NODE, node.getId());
                                                fakeEvent.addAffectedEntity(EntityType.POLICY, policy.getId());
                                                fakeEvent.setEventTime(timestamp.getTime());
                                                fakeEvent.setEventType(eventType);
                                                fakeEvent.setSeverity(ns);
                                                fakeEvent.setSubType(policy.getType().name());
                                                StringBuilder eventSummary = new StringBuilder();
                                                eventSummary.append("Fake ").append(ns.name()).append(" ").append(eventType.name()).
                                                        append(" event at ").append(timestamp).
                                                        append(" for ").append(ac.getName()).append(" / ").append(node.getName()).
                                                        append(" and policy ").append(policy.getName());
                                                fakeEvent.setEventSummary(eventSummary.toString());

                                                eventManagerInternal.createEventInternal(eventOwner, fakeEvent);
                                                summary.append("Succeeded - created test event '").append(eventSummary.toString()).append("\n");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Business Transaction
            for (BusinessTransaction bt : businessTransactions) {
                for (EventType eventType : eventTypesAll) {
                    if(eventType != EventType.LICENSE) {

                        if(!isPolicyViolationEvent(eventType)) {
                            for (NotificationSeverity ns : NotificationSeverity.values()) {
                                EventInternal fakeEvent = new EventInternal();
                                Date timestamp = new Date();
                                fakeEvent.addAffectedEntity(EntityType.APPLICATION, applicationId);
                                fakeEvent.addAffectedEntity(EntityType.BUSINESS_TRANSACTION, bt.getId());
                                fakeEvent.setEventTime(timestamp.getTime());
                                fakeEvent.setEventType(eventType);
                                fakeEvent.setSeverity(ns);
                                StringBuilder eventSummary = new StringBuilder();
                                eventSummary.append("Fake ").append(ns.name()).append(" ").append(eventType.name()).
                                        append(" event at ").append(timestamp).
                                        append(" for ").append(bt.getName());
                                fakeEvent.setEventSummary(eventSummary.toString());
                                eventManagerInternal.createEventInternal(eventOwner, fakeEvent);
                                summary.append("Succeeded - created test event '").append(eventSummary.toString()).append("\n");
                            }
                        } else {


                            // At business transaction level, policy violations are generated only
                            // for BUSINESS_TRANSACTION templates, one per non-INFO severity.
                            for(PolicyTemplate policy : policies) {
                                if(policy.getType() == PolicyTemplateType.BUSINESS_TRANSACTION) {

                                    for(NotificationSeverity ns : NotificationSeverity.values()) {
                                        if(ns != NotificationSeverity.INFO)  {
                                            EventInternal fakeEvent = new EventInternal();
                                            Date timestamp = new Date();
                                            fakeEvent.addAffectedEntity(EntityType.APPLICATION, applicationId);
                                            fakeEvent.addAffectedEntity(EntityType.BUSINESS_TRANSACTION, bt.getId());
                                            fakeEvent.addAffectedEntity(EntityType.POLICY, policy.getId());
                                            fakeEvent.setEventTime(timestamp.getTime());
                                            fakeEvent.setEventType(eventType);
                                            fakeEvent.setSeverity(ns);
                                            fakeEvent.setSubType(policy.getType().name());
                                            StringBuilder eventSummary = new StringBuilder();
                                            eventSummary.append("Fake ").append(ns.name()).append(" ").append(eventType.name()).
                                                    append(" event at ").append(timestamp).
                                                    append(" for ").append(bt.getName()).
                                                    append(" and policy ").append(policy.getName());
                                            fakeEvent.setEventSummary(eventSummary.toString());

                                            eventManagerInternal.createEventInternal(eventOwner, fakeEvent);
                                            summary.append("Succeeded - created test event '").append(eventSummary.toString()).append("\n");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch(ServerException se) {
            // Only ServerException is caught. Events already created before the failure stay
            // created, and the returned summary lists them followed by this message. Any other
            // exception, for example from a null application name lookup, propagates to the
            // caller.
            summary.append("Failed to get components or bts to generate fake events");
            summary.append(se.getMessage());
        }

        return summary.toString();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UserPreference getGeneralUserPreference() throws ServerException {
        // Exactly one stored preference is treated as present; none, or more than one for the key,
        // yields null.
        UserPreference[] currentUserPreferencesOfKey = userPreferenceManager.getCurrentUserPreferencesOfKey(getUserPrefKeyForGeneralPreferences());
        if (currentUserPreferencesOfKey != null && currentUserPreferencesOfKey.length == 1) {
            return currentUserPreferencesOfKey[0];
        }
        return null;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public GeneralUserPreferences getGeneralUserPreferences() throws ServerException {
        UserPreference generalUserPref = getGeneralUserPreference();
        // Returns null rather than throwing when the stored value is missing or of another type.
        if (generalUserPref != null && generalUserPref.getValue() != null && generalUserPref.getValue() instanceof GeneralUserPreferences) {
            return (GeneralUserPreferences) generalUserPref.getValue();
        }
        return null;
    }

    // NEVER means the container rejects the call if the caller already has an active transaction.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public UserPreference createGeneralUserPreference() throws ServerException {
        // The key must match the one used by the getters, or the created preference will not be
        // found by them.
        UserPreference newUserPref = new UserPreference();
        newUserPref.setPreferenceKey(getUserPrefKeyForGeneralPreferences());
        newUserPref.setName("GeneralUserPreferences");
        newUserPref.setValue(new GeneralUserPreferences());
        return userPreferenceManager.createUserPreference(newUserPref);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public GeneralUserPreferences setGeneralUserPreference(String prefName, String prefValue) throws ServerException {
        // A null result here covers both "not created yet" and "more than one exists", so either
        // case throws below.
        UserPreference generalUserPref = getGeneralUserPreference();
        if (generalUserPref != null) {
            // The stored value is cast without a type check; a value of another type throws
            // ClassCastException here.
            GeneralUserPreferences generalUserPreferences = (GeneralUserPreferences) generalUserPref.getValue();
            NameValuePair nameValuePair = NameValuePair.getByName(generalUserPreferences.getPreferences(), prefName);
            if (nameValuePair == null) {
                nameValuePair = new NameValuePair(prefName, prefValue);
                // ArrayUtils.add returns a new array one element longer and also handles a null
                // preferences array, giving a one-element array.
                NameValuePair[] updatedNameValuePairs = (NameValuePair[]) ArrayUtils.add(generalUserPreferences.getPreferences(), nameValuePair);
                generalUserPreferences.setPreferences(updatedNameValuePairs);
            } else {
                // Setting an existing pair mutates it inside the stored array, so the update below
                // persists the change without replacing the array.
                nameValuePair.setValue(prefValue);
            }
            // Returns the value as returned by the update, not the local object that was modified.
            return (GeneralUserPreferences) userPreferenceManager.updateUserPreference(generalUserPref).getValue();
        } else {
            throw new IllegalOperationException("GeneralUserPreferences do not exist.  They must be created before you can call set");
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public GeneralUserPreferences deleteGeneralUserPreference(String prefName) throws ServerException {
        UserPreference generalUserPref = getGeneralUserPreference();
        if (generalUserPref != null) {
            GeneralUserPreferences generalUserPreferences = (GeneralUserPreferences) generalUserPref.getValue();
            // Deleting a name that is not present is not an error; the preference is still written
            // back unchanged.
            NameValuePair nameValuePair = NameValuePair.getByName(generalUserPreferences.getPreferences(), prefName);
            if (nameValuePair != null) {
                // removeElement drops only the first pair equal to the match, and returns a new
                // array.
                NameValuePair[] updatedNameValuePairs = (NameValuePair[]) ArrayUtils.removeElement(generalUserPreferences.getPreferences(), nameValuePair);
                generalUserPreferences.setPreferences(updatedNameValuePairs);
            }
            return (GeneralUserPreferences) userPreferenceManager.updateUserPreference(generalUserPref).getValue();
        } else {
            throw new IllegalOperationException("GeneralUserPreferences do not exist.  They must be created before you can call delete");
        }
    }
    /**
     * For the set of name value pairs provided assure they are applied to the account
     *
     * @param updateValues array of account config properties to update
     * @return the updated set of account configurations
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public NameValuePair[] setAccountConfigurationProps(NameValuePair[] updateValues) throws ServerException {

        List<NameValuePair> updatedValues = new ArrayList<NameValuePair>();

        // Existence is checked against this snapshot taken before any write, so a new name
        // appearing twice in updateValues goes through add both times.
        NameValuePair[] existingPairs = accountConfigurationManager.getConfigurationProperties();

        // A null updateValues throws NullPointerException here; an empty array makes no changes
        // and just returns the current properties.
        for (NameValuePair nvp : updateValues) {
            // test to see if the pair already exists
            if(NameValuePair.getByName(existingPairs, nvp.getName()) != null) {

                accountConfigurationManager.updateConfigurationProperty(nvp);

            } else {
                accountConfigurationManager.addConfigurationProperty(nvp);
            }
        }

        // Re-read after the writes so the result reflects what the configuration manager actually
        // stored.
        return accountConfigurationManager.getConfigurationProperties();
    }

    // The preference is keyed by this exact type string and the current user's id; changing the
    // string makes existing stored preferences unreachable.
    private  UserPreferenceKey getUserPrefKeyForGeneralPreferences() throws ServerException {
        UserPreferenceKey preferenceKey = new UserPreferenceKey();
        preferenceKey.setType("GENERAL_USER_PREFENCES");
        preferenceKey.setEntityDefinition(new EntityDefinition(EntityType.USER, identityManager.getCurrentUserProto().getId()));
        return preferenceKey;
    }

    // Identity comparison is enough because EventType values are enum constants.
    private  boolean isPolicyViolationEvent( EventType eventType ) {
        for( EventType et : eventTypesPolicyViolations ) {
            if(et == eventType) {
                return true;
            }
        }
        return false;
    }

    // Linearly maps value from [oldMin, oldMax] onto [newMin, newMax]. Example: value 5 on 0..10
    // mapped to 0..100 gives 5 / 10 * 100 + 0 = 50. The Float arguments are unboxed, so a null
    // value or bound throws NullPointerException.
    private float convertToRange(Float value, Float oldMin,  Float oldMax, Float newMin,  Float newMax) {

        // Objects.equals compares the boxed values, so equal endpoints (or both null) skip the
        // division that would otherwise divide by a zero width. Example: any value with new range
        // 0..100 gives 0 + 100 / 2 = 50.
        if (Objects.equals(oldMin, oldMax)) {
            // empty source range: map to the midpoint of the target range
            return newMin + (newMax - newMin) / 2;
        }
        // Clamping keeps the result inside the target range. Example: value 12 on 0..10 is treated
        // as 10, and maps to 100 on 0..100.
        if (value < oldMin) {
            value = oldMin;
        } else if (value > oldMax) {
            value = oldMax;
        }

        // Widths are absolute values, so the result always moves from newMin in the direction of a
        // positive d1.
        float d0 = Math.abs(oldMax - oldMin);
        float d1 = Math.abs(newMax - newMin);

        float tmp1 = value - oldMin;
        tmp1 /= d0;
        tmp1  *= d1;
        tmp1 += newMin;

        return tmp1;
    }
}
