package com.fenvetra.ee.controller.beans.ui;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.audit.impl.AuditInfo;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.constants.NotificationSeverityHelper;
import com.fenvetra.ee.controller.api.constants.Severity;
import com.fenvetra.ee.controller.api.dto.ApplicationProblem;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.Incident;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.SnapshotPolicy;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.ui.IUIManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.apache.commons.lang.ArrayUtils;

@Stateless
@Local({IUIManager.class, IUIManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class UIManagerBean extends AControllerSessionBean implements IUIManagerInternal
{
    private static Logger logger = Logger.getLogger(UIManagerBean.class.getName());

    @Inject
    private BtService btService;

    // The executionTimeMs argument is recorded as the audit timestamp.
    @Override
    public void audit(EntityType entityType, Long entityId, String auditAction, long executionTimeMs)
    {
        new AuditInfo().setEntityType(entityType).setEntityId(entityId).setAuditAction(auditAction).setTimestamp(executionTimeMs).audit();
    }

    // Maps an incident to a policy-violation problem, which takes its id, application and health
    // rule from the incident.
    private ApplicationProblem getProblem(Incident incident)
    {
        ApplicationProblem problem = new ApplicationProblem();
        problem.setInternalType("INTERNAL_TYPE_INCIDENT");
        problem.setType("PROBLEM_TYPE_POLICY_VIOLATION");
        problem.setSeverity(incident.getSeverity());
        problem.setApplicationId(incident.getApplicationId());
        problem.setStartTimeMillisec(incident.getStartTime().getTime());
        problem.setSummary(incident.getDescription());
        problem.setProblemId(incident.getId());
        // An incident has a single affected entity, which is wrapped in a one-element array.
        EntityDefinition[] affectedEntities = new EntityDefinition[1];
        affectedEntities[0] = incident.getAffectedEntityDefinition();
        problem.setAffectedEntities(affectedEntities);
        problem.setHealthRuleId(incident.getHealthRuleId());
        return problem;
    }

    private ApplicationProblem getProblem(EventSummary eventSummary, long applicationId)
    {
        ApplicationProblem problem = new ApplicationProblem();
        problem.setInternalType("INTERNAL_TYPE_EVENT");

        // A diagnostic session whose subtype is neither slow nor error leaves the problem type
        // unset.
        switch (eventSummary.getEventType())
        {
            case DIAGNOSTIC_SESSION:
                if (eventSummary.getSubType().equals(SnapshotPolicy.SLOW_DIAGNOSTIC_SESSION.name()))
                    problem.setType("PROBLEM_TYPE_ABNORMAL_SLOW_RATE");
                else if (eventSummary.getSubType().equals(SnapshotPolicy.ERROR_DIAGNOSTIC_SESSION.name()))
                    problem.setType("PROBLEM_TYPE_ABNORMAL_ERROR_RATE");
                break;
            case DEADLOCK:
                problem.setType("PROBLEM_TYPE_CODE_DEADLOCK");
                break;
            default:
                problem.setType("PROBLEM_TYPE_OTHER");
        }

        // The event carries a NotificationSeverity, which is converted to the Severity used by
        // problems.
        problem.setSeverity(NotificationSeverityHelper.toSeverity(eventSummary.getSeverity()));
        problem.setProblemId(eventSummary.getId());
        problem.setApplicationId(applicationId);
        problem.setStartTimeMillisec(eventSummary.getEventTime().getTime());
        problem.setSummary(eventSummary.getEventSummary());
        problem.setAffectedEntities(eventSummary.getAffectedEntities());
        return problem;
    }

    private ApplicationProblem getProblem(RequestSegmentData requestSegmentData, long applicationId)
    {
        ApplicationProblem problem = new ApplicationProblem();
        problem.setInternalType("INTERNAL_TYPE_RSD");
        problem.setProblemId(requestSegmentData.getId());

        // Only a user experience exactly equal to "STALL" maps to the stall type, and every other
        // value maps to OTHER.
        if (requestSegmentData.getUserExperience().equals("STALL"))
            problem.setType("PROBLEM_TYPE_STALL");
        else
            problem.setType("PROBLEM_TYPE_OTHER");

        // Every RSD-based problem is reported as CRITICAL, whatever the request's outcome.
        problem.setSeverity(Severity.CRITICAL);
        problem.setApplicationId(applicationId);
        problem.setStartTimeMillisec(requestSegmentData.getServerStartTime());
        problem.setSummary(requestSegmentData.getSummary());
        problem.setUrl(requestSegmentData.getURL());
        problem.setRequestUserExperience(requestSegmentData.getUserExperience());
        problem.setRequestExecutionTimeMs(requestSegmentData.getTimeTakenInMilliSecs());

        // Only ids above zero become affected entities, so the array can be empty.
        List<EntityDefinition> affectedEntities = new ArrayList<>();
        if (requestSegmentData.getBusinessTransactionId() > 0)
            affectedEntities.add(new EntityDefinition(EntityType.BUSINESS_TRANSACTION, requestSegmentData.getBusinessTransactionId()));

        if (requestSegmentData.getApplicationComponentId() > 0)
            affectedEntities.add(new EntityDefinition(EntityType.APPLICATION_COMPONENT, requestSegmentData.getApplicationComponentId()));

        if (requestSegmentData.getApplicationComponentNodeId() > 0)
            affectedEntities.add(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, requestSegmentData.getApplicationComponentNodeId()));

        problem.setAffectedEntities(affectedEntities.toArray(new EntityDefinition[affectedEntities.size()]));

        return problem;
    }

    // Scope for custom events of ERROR severity only, on the given entity or the whole
    // application.
    private EventQueryScope getEventQueryScopeForCriticalCustom(long applicationId, EntityDefinition affectedEntity,
                                                                TimeRangeSpecifier timeRangeSpecifier)
    {
        EventQueryScope eventQueryScope = new EventQueryScope();
        setupAffectedEntities(eventQueryScope, applicationId, affectedEntity);
        eventQueryScope.setTimeRange(timeRangeSpecifier);
        EventType[] eventTypesCustom = new EventType[1];
        eventTypesCustom[0] = EventType.CUSTOM;
        eventQueryScope.setEventTypes(eventTypesCustom);
        NotificationSeverity[] errorSevs = new NotificationSeverity[1];
        errorSevs[0] = NotificationSeverity.ERROR;
        eventQueryScope.setSeverities(errorSevs);

        return eventQueryScope;
    }

    // Scope for diagnostic-session events restricted to the given subtypes.
    private EventQueryScope getEventQueryScopeForAbnormalRateDiagSessions(long applicationId, EntityDefinition affectedEntity,
                                                                          TimeRangeSpecifier timeRangeSpecifier, String[] eventSubTypes)
    {
        EventQueryScope eventQueryScope = new EventQueryScope();
        setupAffectedEntities(eventQueryScope, applicationId, affectedEntity);
        eventQueryScope.setTimeRange(timeRangeSpecifier);
        EventType[] eventTypes = new EventType[1];
        eventTypes[0] = EventType.DIAGNOSTIC_SESSION;
        eventQueryScope.setEventTypes(eventTypes);
        eventQueryScope.setSubTypes(eventSubTypes);

        return eventQueryScope;
    }

    // With no affected entity given, the query is scoped to the whole application.
    private void setupAffectedEntities(EventQueryScope eventQueryScope, long applicationId, EntityDefinition affectedEntity)
    {
        List<EntityDefinition> eDefs = new ArrayList<>();
        if (affectedEntity != null)
            eDefs.add(affectedEntity);
        else
            eDefs.add(new EntityDefinition(EntityType.APPLICATION, applicationId));
        eventQueryScope.setAffectedEntities(eDefs.toArray(new EntityDefinition[eDefs.size()]));
    }

    // Null-tolerant lookup: a null array or a null target gives false, and null elements are
    // skipped.
    private boolean stringArrayHas(String[] strings, String aString)
    {
        if (strings == null || aString == null)
            return false;

        for (String s : strings)
        {
            if (s != null && s.equals(aString))
                return true;
        }

        return false;
    }

    // Builds a filter for stalls only, capped at 600 rows. An entity type other than business
    // transaction, component or node (for example APPLICATION) adds no entity filter, so the whole
    // application is matched. entityDef must not be null.
    private RequestSegmentDataFilter getRSDFilterForStalls(long applicationId, EntityDefinition entityDef,
                                                           TimeRangeSpecifier timeRange)
    {
        RequestSegmentDataFilter rsdFilter = new RequestSegmentDataFilter();
        rsdFilter.setApplicationIds(new long[] { applicationId });
        rsdFilter.setRangeSpecifier(timeRange);
        rsdFilter.setUserExperience(new String[] { RequestUserExperience.STALL.name() });

        if (entityDef.getEntityType() == EntityType.BUSINESS_TRANSACTION)
            rsdFilter.setBusinessTransactionIds(new long[] { entityDef.getEntityId() });
        else if (entityDef.getEntityType() == EntityType.APPLICATION_COMPONENT)
            rsdFilter.setApplicationComponentIds(new long[] { entityDef.getEntityId() });
        else if (entityDef.getEntityType() == EntityType.APPLICATION_COMPONENT_NODE)
            rsdFilter.setApplicationComponentNodeIds(new long[] { entityDef.getEntityId() });

        rsdFilter.setMaxRows(600);
        return rsdFilter;
    }

    // Returns one RSD per thread key, and a null or empty input gives a new empty array. RSDs with
    // a null GUID are dropped, and the output follows HashMap iteration order, not input order.
    private RequestSegmentData[] mergeRequestSegmentDatas(RequestSegmentData[] rsds)
    {
        if (rsds == null || rsds.length == 0)
            return new RequestSegmentData[0];

        try
        {
            // Keeps one RSD per key; an incomplete stall (negative time taken) already
            // in the map is replaced by a completed one (time taken > -1) with the same key.

            HashMap<String, RequestSegmentData> guidToRSDMap = new HashMap<>();

            for (RequestSegmentData rsd : rsds)
            {
                // ignore stalls that have no GUID
                if (rsd.getRequestGUID() == null)
                    continue;

                String key = getUniqueKeyForRSDStallsInThread(rsd);

                if (guidToRSDMap.containsKey(key))
                {
                    RequestSegmentData rsdFromMap = guidToRSDMap.get(key);
                    // A completed entry already in the map is never replaced, and when two
                    // incomplete entries share a key, the first one seen is kept.
                    if (rsdFromMap.getTimeTakenInMilliSecs() < 0 && rsd.getTimeTakenInMilliSecs() > -1)
                        guidToRSDMap.put(key, rsd);
                }
                else
                {
                    guidToRSDMap.put(key, rsd);
                }
            }

            Collection<RequestSegmentData> coll = guidToRSDMap.values();
            return coll.toArray(new RequestSegmentData[guidToRSDMap.size()]);
        }
        catch (Exception ex)
        {
            logger.log(Level.SEVERE, "Error merging RequestSegmentData objects -- returning empty array: ", ex);
            return rsds;
        }
    }

    private String getUniqueKeyForRSDStallsInThread(RequestSegmentData rsd)
    {
        // Request GUID plus call chain identifies a thread within the request;
        // without both, the RSD id is used as the key.
        if (rsd.getRequestGUID() == null || rsd.getCallChain() == null)
            return Long.toString(rsd.getId());

        // The GUID and call chain are joined with no separator, so GUID "g1" and call chain "A|B"
        // give the key "g1A|B".
        return rsd.getRequestGUID() + rsd.getCallChain();
    }

    // Unboxes the list into a primitive array, keeping the same order.
    private long[] getLongArray(ArrayList<Long> list)
    {
        long[] longArray = new long[list.size()];
        for (int i = 0; i < list.size(); i++)
        {
            longArray[i] = list.get(i);
        }
        return longArray;
    }

    // Returns the ids of business transactions whose data-gatherer config ids include the given
    // one. Each transaction is added at most once because of the break. SUPPORTS runs the method
    // in the caller's transaction if there is one, and without a transaction otherwise.
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public long[] getBusinessTransactionsUsingDataGatherer(long applicationId, long dataGathererConfigId) throws ServerException
    {
        List<Long> btIds = new ArrayList<>();
        Collection<ABusinessTransactionObject> resultList = btService.getAbtsForApplication(applicationId);
        for (ABusinessTransactionObject btObject : resultList)
        {
            // Objects that are not BusinessTransaction instances have no data-gatherer ids and are
            // skipped.
            if (btObject instanceof BusinessTransaction)
            {
                long[] dataGatherIds = ((BusinessTransaction) btObject).getDataGathererConfigIds();
                for (long anId : dataGatherIds)
                {
                    if (anId == dataGathererConfigId)
                    {
                        btIds.add(btObject.getId());
                        break;
                    }
                }
            }
        }

        Long[] btIdsLong = btIds.toArray(new Long[]{});
        return ArrayUtils.toPrimitive(btIdsLong);
    }
}
