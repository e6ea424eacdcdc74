package com.fenvetra.ee.controller.beans.ui;

import com.appdynamics.alerting.incidents.api.IncidentQueryService;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventCorrelationType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.dto.ActivityTraceEventDetails;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationProblem;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventCorrelationKey;
import com.fenvetra.ee.controller.api.dto.EventDetails;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.Incident;
import com.fenvetra.ee.controller.api.dto.IncidentFilter;
import com.fenvetra.ee.controller.api.dto.ObjectContentSummaryEventDetails;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.Workflow;
import com.fenvetra.ee.controller.api.dto.memory.ActivityTrace;
import com.fenvetra.ee.controller.api.dto.memory.ObjectContentSummary;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreferenceKey;
import com.fenvetra.ee.controller.api.dto.preferences.dashboards.DashboardPreferenceValue;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.FlowViewMember;
import com.fenvetra.ee.controller.api.dto.preferences.flowView.HTMLFlowViewPreferenceValue;
import com.fenvetra.ee.controller.api.dto.preferences.quests.QuestPreferenceValue;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotPolicy;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IEventManager;
import com.fenvetra.ee.controller.api.services.manage.IRequestDataManager;
import com.fenvetra.ee.controller.api.services.model.IUserPreferenceManager;
import com.fenvetra.ee.controller.api.services.model.IWorkflowManager;
import com.fenvetra.ee.controller.api.services.ui.IUIManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.controller.entity.UserEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

@Stateless
@Interceptors({GuiceInterceptor.class})
@Local({IUIManager.class, IUIManagerInternal.class})
public class UIManagerBean extends AControllerSessionBean implements IUIManagerInternal {

    // Used both as the preference type and as the name given to the quest placeholder.
    public static String QUESTS_USER_PREFERENCE_KEY = "QUESTS_USER_PREFERENCE_KEY";

    @EJB
    private IWorkflowManager workflowManager;

    @EJB
    private IEventManager eventManager;

    @Inject
    private IncidentQueryService incidentManger;

    @EJB
    private IRequestDataManager requestDataManager;

    @EJB
    private IUserPreferenceManager userPreferenceManager;

    @EJB
    private IApplicationComponentManagerInternal applicationComponentManager;

    @Inject
    private IIdentityManager identityManager;

    @Inject
    private BtService btService;

    // Resolves the flow map preference to show for an entity. It tries, in order: an explicit
    // preference id, the entity's selected preference, the entity's default preference, then (if
    // useParentPreference is set) the parent entity's preference. It returns null when nothing
    // applies.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public UserPreference getHTMLFlowViewPreferenceForEntity(EntityDefinition eDef, boolean useParentPreference, long preferenceId) throws ServerException {

        // Ids of zero or below are rejected before any lookup. This matters because the recursive
        // call builds parents from looked-up ids that pass through this same check.
        if( eDef == null || eDef.getEntityType() == null ) {
            throw new InternalServerException("EntityDefinition not specified");
        }
        else if( eDef.getEntityId() <= 0 )
        {
            throw new InternalServerException("Entity id [" + eDef.getEntityId() + "] is invalid.");
        }

        // Only these six types are accepted. Each has a place in the parent chain, or is an end of
        // it.
        if( eDef.getEntityType() != EntityType.ACCOUNT &&
            eDef.getEntityType() != EntityType.APPLICATION &&
            eDef.getEntityType() != EntityType.BUSINESS_TRANSACTION &&
            eDef.getEntityType() != EntityType.APPLICATION_COMPONENT &&
            eDef.getEntityType() != EntityType.APPLICATION_COMPONENT_NODE &&
            eDef.getEntityType() != EntityType.BACKEND )
        {
            throw new InternalServerException("EntityType [" + eDef.getEntityType() + "] not supported.");
        }


        // Check if an entity specific preference exists. If so, then use that,
        UserPreferenceKey key = new UserPreferenceKey();
        key.setEntityDefinition(eDef);
        key.setType("HTML_FLOW_VIEW");
        UserPreference entityPref = null;
        // Any id of zero or more returns that preference at once, with no HTML_FLOW_VIEW type
        // check and no fallback, even when the lookup gives null. A negative id means "no explicit
        // id".
        if (preferenceId >= 0 )
        {
            entityPref = userPreferenceManager.getUserPreferenceById(preferenceId);
            return entityPref;
        }
        else
        {
            entityPref = userPreferenceManager.getSelectedPreference(key);
        }

        // The selected preference counts only if it holds an HTMLFlowViewPreferenceValue. A
        // preference of any other value type falls through to the default lookup.
        if( entityPref != null && entityPref.getValue() != null && entityPref.getValue() instanceof HTMLFlowViewPreferenceValue )
        {
            return entityPref;
        }
        else
        {
            // Check if there is a default-preference for that entity.
            entityPref = userPreferenceManager.getDefaultUserPreference(key);
            if( entityPref != null && entityPref.getValue() != null && entityPref.getValue() instanceof HTMLFlowViewPreferenceValue )
            {
                return entityPref;
            }
            // Fall back to the preference of the parent entity.
            else
            {
                if( useParentPreference )
                {

                    EntityDefinition parentEntity = null;

                    // Parent chain: a node goes to its component, a component to its application,
                    // and a BT to its application. An APPLICATION, ACCOUNT or BACKEND has no
                    // parent here and ends with null. At most three levels are searched, for
                    // example node, then component, then application.
                    if( eDef.getEntityType() == EntityType.BUSINESS_TRANSACTION )
                    {
                        // In case this is a BT, then check the application ID.
                        ABusinessTransactionObject bt = btService.getBusinessTransactionObjectNoPermCheck(eDef.getEntityId());
                        parentEntity = new EntityDefinition(EntityType.APPLICATION, bt.getApplicationId());

                    }
                    else if( eDef.getEntityType() == EntityType.APPLICATION_COMPONENT  )
                    {
                        ApplicationComponent component = applicationComponentManager.getApplicationComponentById(eDef.getEntityId());
                        parentEntity = new EntityDefinition(EntityType.APPLICATION, component.getApplicationId());
                    }
                    else if( eDef.getEntityType() == EntityType.APPLICATION_COMPONENT_NODE  )
                    {
                        Long componentId = applicationComponentManager.getApplicationComponentIdByNodeId(eDef.getEntityId());
                        parentEntity = new EntityDefinition(EntityType.APPLICATION_COMPONENT, componentId);
                    }
                    else {
                        return null;
                    }

                    // preferenceId is passed on unchanged, and this line is only reached when it
                    // is negative. So the recursive call never takes the explicit-id path.
                    return getHTMLFlowViewPreferenceForEntity(parentEntity,useParentPreference,preferenceId);
                }
            }
            return null;
        }
    }

    // Builds an empty flow map preference (no members, default settings) and stores it. The
    // caller's key object is changed in place: its entity definition and type are overwritten.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public UserPreference createHTMLFlowViewPreference(UserPreferenceKey key, EntityDefinition eDef, final String name) throws ServerException {
        // Create a User Preference.
        UserPreference userPref = new UserPreference();

        // Add the HTMLFlowViewPreferenceValue with the members
        HTMLFlowViewPreferenceValue appFlowPrefs = new HTMLFlowViewPreferenceValue();
        // Initialize
        appFlowPrefs.setMembers(new FlowViewMember[0]);
        appFlowPrefs.setDefaults();
        userPref.setValue(appFlowPrefs);

        // Fill in the key,
        key.setEntityDefinition(eDef);

        key.setType("HTML_FLOW_VIEW");
        userPref.setPreferenceKey(key);
        // A null name gets "Default Flow Map".
        if (null != name)
        {
            userPref.setName(name);
        }
        else
        {
            userPref.setName("Default Flow Map");
        }

        // Create & Retrieve the User Preference
        return userPreferenceManager.createUserPreference(userPref);
    }

    // Delegates through this, so getUserPreference runs inside this method's transaction, not
    // under its own attribute.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UserPreference getDashboardPreference(String typeKey) throws ServerException {
        return getUserPreference(typeKey);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public UserPreference createDashboardPreference(String typeKey, String dashboardPreferenceName, int version, String configuration) throws ServerException
    {
        DashboardPreferenceValue dashboardPreferenceValue = new DashboardPreferenceValue();
        dashboardPreferenceValue.setVersionNumber(version);
        dashboardPreferenceValue.setDashboardConfig(configuration);
        return createUserPreference(typeKey, dashboardPreferenceName, dashboardPreferenceValue);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UserPreference updateDashboardUserPreference(String typeKey, String dashboardPreferenceName, int version, String configuration) throws ServerException
    {
        DashboardPreferenceValue dashboardPreferenceValue = new DashboardPreferenceValue();
        dashboardPreferenceValue.setVersionNumber(version);
        dashboardPreferenceValue.setDashboardConfig(configuration);
        return updateUserPreference(typeKey, dashboardPreferenceValue);
    }

    // Looks up the current user's preference of the given type. It returns it only when exactly
    // one exists; zero matches or several matches both give null.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UserPreference getUserPreference(String typeKey) throws ServerException {
        UserPreferenceKey preferenceKey = new UserPreferenceKey();
        preferenceKey.setType(typeKey);
        IdentityEntity identityEntity = identityManager.getCurrentIdentityEntity();
        UserEntity currentUser = identityManager.getUserEntityFromIdentity(identityEntity);
        preferenceKey.setEntityDefinition(new EntityDefinition(EntityType.USER,currentUser.getId()));
        UserPreference[] userPreferences = userPreferenceManager.getCurrentUserPreferencesOfKey(preferenceKey);
        if (null !=  userPreferences && 1 == userPreferences.length )
        {
            return userPreferences[0];
        }
        else
        {
            return null;
        }
    }

    // Returns the current user's quest preference. If there is not exactly one, it returns an
    // unsaved placeholder with the key and name set and no value. markQuestCompleted relies on
    // that null value to choose create over update.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UserPreference getQuestState() throws ServerException {
        UserPreferenceKey preferenceKey = new UserPreferenceKey();
        preferenceKey.setType(QUESTS_USER_PREFERENCE_KEY);
        IdentityEntity identityEntity = identityManager.getCurrentIdentityEntity();
        UserEntity currentUser = identityManager.getUserEntityFromIdentity(identityEntity);
        preferenceKey.setEntityDefinition(new EntityDefinition(EntityType.USER,currentUser.getId()));
        UserPreference[] userPreferences = userPreferenceManager.getCurrentUserPreferencesOfKey(preferenceKey);
        if (null !=  userPreferences && 1 == userPreferences.length )
        {
            return userPreferences[0];
        }
        else
        {
            UserPreference userPreference = new UserPreference();
            userPreference.setPreferenceKey(preferenceKey);
            userPreference.setName(QUESTS_USER_PREFERENCE_KEY);
            return userPreference;
        }
    }

    // Loads the caller's quest state, then adds questId to its completed set. The stored value is
    // updated when a value already exists. Otherwise a new preference is created from the
    // placeholder returned by getQuestState.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void markQuestCompleted(int questId) throws ServerException {
        // This call goes through this, not the container proxy, so getQuestState's REQUIRED
        // attribute is not applied to it.
        UserPreference userPreference = this.getQuestState();
        // A null value marks the unsaved placeholder built in getQuestState. The cast throws
        // ClassCastException if a stored preference holds another value type.
        QuestPreferenceValue userPreferenceValue = (QuestPreferenceValue) userPreference.getValue();
        if(null != userPreferenceValue)
        {
            // quest preference already exists, modify it
            userPreferenceValue.getCompleted().add(questId);
            this.userPreferenceManager.updateUserPreference(userPreference);
        }
        else
        {
            // create quest preference for first time
            userPreferenceValue = new QuestPreferenceValue();
            // A set, so marking the same quest twice leaves a single entry.
            Set<Integer> completedSet = new HashSet<Integer>();
            completedSet.add(questId);
            userPreferenceValue.setCompleted(completedSet);
            userPreference.setValue(userPreferenceValue);
            this.userPreferenceManager.createUserPreference(userPreference);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void markPreferenceDefault(UserPreference pref) throws ServerException {
        userPreferenceManager.changeDefaultUserPreference(pref.getId());
    }

    // Copies the stored workflow's version onto the incoming one before updating. Whatever version
    // the caller sent is replaced.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Workflow updateWorkflow(Workflow workflow) throws ServerException {
        Workflow existingWF = workflowManager.getWorkflowById(workflow.getId());
        workflow.setVersion(existingWF.getVersion());
        return workflowManager.updateWorkflow(workflow);
    }

    // Returns activity traces for one diagnostic data entity. maxRows caps the summaries fetched.
    // timeRange applies only to the per-event detail lookups, not to the summary query.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public ActivityTrace[] getActivityTraces(long applicationDiagnosticDataId, TimeRangeSpecifier timeRange, int maxRows) throws ServerException {
        if (timeRange == null)
        {
            throw new IllegalOperationException("Time Range is not specified");
        }

        EventQueryScope queryScope = new EventQueryScope();
        EntityDefinition[] entityDefs = new EntityDefinition[1];
        entityDefs[0] = new EntityDefinition(EntityType.APPLICATION_DIAGNOSTIC_DATA, applicationDiagnosticDataId);
        queryScope.setAffectedEntities(entityDefs);
        queryScope.setMaxRows(maxRows);
        EventType[] eventTypes = new EventType[1];
        eventTypes[0] = EventType.ACTIVITY_TRACE;
        queryScope.setEventTypes(eventTypes);
        EventSummary[] summaries = eventManager.getEventSummaries(queryScope);

        List<ActivityTrace> traces = new ArrayList<ActivityTrace>();
        for (EventSummary summary : summaries )
        {
            // One detail lookup per summary. Details that are null or of another type are dropped,
            // so the result can be shorter than the summary list.
            EventDetails details = eventManager.getEventDetails(summary.getId(), timeRange);
            if (null != details && details instanceof ActivityTraceEventDetails)
            {
                ActivityTrace activityTrace = new ActivityTrace();
                activityTrace.setSummary(summary);
                activityTrace.setDetails((ActivityTraceEventDetails)details);
                traces.add(activityTrace);
            }
        }

        return traces.toArray(new ActivityTrace[traces.size()]);
    }

    // Same flow as getActivityTraces, but for OBJECT_CONTENT_SUMMARY events. maxRows caps the
    // summaries, and timeRange only limits the detail lookups.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public ObjectContentSummary[] getObjectContentSummaries(long applicationDiagnosticDataId, TimeRangeSpecifier timeRange, int maxRows) throws ServerException {
        if (timeRange == null)
        {
            throw new IllegalOperationException("Time Range is not specified");
        }

        EventQueryScope queryScope = new EventQueryScope();
        EntityDefinition[] entityDefs = new EntityDefinition[1];
        entityDefs[0] = new EntityDefinition(EntityType.APPLICATION_DIAGNOSTIC_DATA, applicationDiagnosticDataId);
        queryScope.setAffectedEntities(entityDefs);
        queryScope.setMaxRows(maxRows);
        EventType[] eventTypes = new EventType[1];
        eventTypes[0] = EventType.OBJECT_CONTENT_SUMMARY;
        queryScope.setEventTypes(eventTypes);
        EventSummary[] summaries = eventManager.getEventSummaries(queryScope);

        List<ObjectContentSummary> contentSummaries = new ArrayList<ObjectContentSummary>();
        for (EventSummary summary : summaries )
        {
            EventDetails details = eventManager.getEventDetails(summary.getId(), timeRange);
            if (null != details && details instanceof ObjectContentSummaryEventDetails)
            {
                ObjectContentSummary objectContentSummary = new ObjectContentSummary();
                objectContentSummary.setSummary(summary);
                objectContentSummary.setDetails((ObjectContentSummaryEventDetails)details);
                contentSummaries.add(objectContentSummary);
            }
        }

        return contentSummaries.toArray(new ObjectContentSummary[contentSummaries.size()]);
    }

    // Collects problems for an entity from incidents, stalled requests, events and diagnostic
    // sessions. The result keeps that order. entityDef must be non-null, because it is
    // dereferenced for every problem type.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public ApplicationProblem[] getApplicationProblems(long applicationId, EntityDefinition entityDef, String[] types, TimeRangeSpecifier timeRange) throws ServerException {
        List<ApplicationProblem> problemsList = new ArrayList<ApplicationProblem>();
        // A null or empty types array selects every problem type.
        boolean returnAllProblemTypes = (types == null || types.length == 0);
        if ((returnAllProblemTypes) || stringArrayHas(types, "PROBLEM_TYPE_POLICY_VIOLATION")) {
            IncidentFilter incidentFilter = new IncidentFilter();
            incidentFilter.setEntityType(entityDef.getEntityType());
            incidentFilter.setAffectedEntityIds(new Long[] {entityDef.getEntityId()});
            incidentFilter.setRangeSpecifier(timeRange);
            Incident[] incidents = incidentManger.getIncidents(applicationId, incidentFilter);
            for (Incident anIncident : incidents) {
                problemsList.add(getProblem(anIncident));
            }
        }
        if ((returnAllProblemTypes) || stringArrayHas(types, "PROBLEM_TYPE_STALL")) {
            RequestSegmentDataFilter rsdFilter = getRSDFilterForStalls(applicationId, entityDef, timeRange);
            // For APPLICATION and BUSINESS_TRANSACTION scopes, only the first segment of each
            // request chain is asked for.
            if( (entityDef.getEntityType() == EntityType.APPLICATION) || (entityDef.getEntityType() == EntityType.BUSINESS_TRANSACTION) ) {
                rsdFilter.setFirstInChain(true);
            }
            RequestSegmentData[] rsds = mergeRequestSegmentDatas(requestDataManager.getRequestSegments(rsdFilter));
            for (RequestSegmentData request : rsds) {
                problemsList.add(getProblem(request, applicationId));
            }
        }

        List<EventType> eventTypes = new ArrayList<EventType>();
        if ((returnAllProblemTypes) || stringArrayHas(types, "PROBLEM_TYPE_CODE_DEADLOCK")) {
            eventTypes.add(EventType.DEADLOCK);
        }
        // PROBLEM_TYPE_OTHER triggers two queries: HIGH_END_TO_END_LATENCY events here, and
        // critical/custom events below.
        if ((returnAllProblemTypes) || stringArrayHas(types, "PROBLEM_TYPE_OTHER")) {
            eventTypes.add(EventType.HIGH_END_TO_END_LATENCY);
        }
        if( eventTypes.size() > 0 ) {
            EventQueryScope eventQueryScope = new EventQueryScope();
            eventQueryScope.setAffectedEntities(new EntityDefinition[]{entityDef});
            eventQueryScope.setTimeRange(timeRange);
            eventQueryScope.setEventTypes(eventTypes.toArray(new EventType[eventTypes.size()]));
            // Each event query is capped at 600 rows. The incident and stall queries get no cap
            // from this method.
            eventQueryScope.setMaxRows(600);
            EventSummary[] events = eventManager.getEventSummaries(eventQueryScope);
            for (EventSummary event : events) {
                problemsList.add(getProblem(event, applicationId));
            }
        }

        if ((returnAllProblemTypes) || stringArrayHas(types, "PROBLEM_TYPE_OTHER")) {

            EventQueryScope eventQScope = getEventQueryScopeForCriticalCustom(applicationId, entityDef, timeRange);
            eventQScope.setMaxRows(600);
            EventSummary[] criticalCustomEvents = eventManager.getEventSummaries(eventQScope);
            for (EventSummary event : criticalCustomEvents) {
                problemsList.add(getProblem(event, applicationId));
            }
        }

        // Both abnormal-rate types share one diagnostic session query, filtered by snapshot policy
        // name. For example, asking for both gives the subtypes SLOW_DIAGNOSTIC_SESSION and
        // ERROR_DIAGNOSTIC_SESSION.
        List<String> diagSessionSubTypes = new ArrayList<String>();
        if ((returnAllProblemTypes) || stringArrayHas(types, "PROBLEM_TYPE_ABNORMAL_SLOW_RATE")) {
            diagSessionSubTypes.add(SnapshotPolicy.SLOW_DIAGNOSTIC_SESSION.name());
        }
        if ((returnAllProblemTypes) || stringArrayHas(types, "PROBLEM_TYPE_ABNORMAL_ERROR_RATE")) {
            diagSessionSubTypes.add(SnapshotPolicy.ERROR_DIAGNOSTIC_SESSION.name());
        }

        // Now call the diag sessions query
        if( diagSessionSubTypes.size() > 0 ) {
            EventQueryScope diagSessionScope = getEventQueryScopeForAbnormalRateDiagSessions(applicationId, entityDef, timeRange, diagSessionSubTypes.toArray(new String[0]));
            diagSessionScope.setMaxRows(600);
            EventSummary[] diagSessionEvents = eventManager.getEventSummaries(diagSessionScope);
            for (EventSummary diagSessionEvent : diagSessionEvents) {
                problemsList.add(getProblem(diagSessionEvent, applicationId));
            }
        }

        return problemsList.toArray(new ApplicationProblem[problemsList.size()]);
    }

    // Problems tied to one error id: the requests that recorded it, plus APPLICATION_ERROR events
    // correlated by that id. Each query is capped at 600 rows.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public ApplicationProblem[] getApplicationProblemsForError(long addId, long applicationId, TimeRangeSpecifier timeRange) throws ServerException {
        List<ApplicationProblem> problemsList = new ArrayList<ApplicationProblem>();

        RequestSegmentDataFilter rsdFilter = new RequestSegmentDataFilter();
        rsdFilter.setApplicationIds(new long[]{applicationId});
        rsdFilter.setRangeSpecifier(timeRange);
        rsdFilter.setErrorIDs(new long[]{ addId });
        rsdFilter.setMaxRows(600);
        RequestSegmentData[] rsds = mergeRequestSegmentDatas(requestDataManager.getRequestSegments(rsdFilter));

        for (RequestSegmentData request : rsds) {
            problemsList.add(getProblem(request, applicationId));
        }

        EventQueryScope eventQScope = new EventQueryScope();
        eventQScope.setAffectedEntities(new EntityDefinition[]{new EntityDefinition(EntityType.APPLICATION, applicationId)});
        eventQScope.setMaxRows(600);
        eventQScope.setEventTypes(new EventType[]{ EventType.APPLICATION_ERROR });

        EventCorrelationKey key = new EventCorrelationKey();
        key.setCorrelationType(EventCorrelationType.ADD_ID);
        // The correlation value is the id as decimal text. For example, 42 becomes "42".
        key.setCorrelationValue(String.valueOf(addId));
        eventQScope.setCorrelationKeys(new EventCorrelationKey[]{ key });
        eventQScope.setTimeRange(timeRange);

        EventSummary[] events = eventManager.getEventSummaries(eventQScope);
        for (EventSummary event : events) {
            problemsList.add(getProblem(event, applicationId));
        }

        return problemsList.toArray(new ApplicationProblem[problemsList.size()]);
    }

}
