package com.fenvetra.ee.controller.beans.ui;
import com.appdynamics.eventsvc.sql.event.dashboard.EventDashboardRequestHandler;
import com.appdynamics.eventsvc.sql.event.dashboard.RequestType;
import com.appdynamics.platform.GuiceInterceptor;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventCorrelationType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.PropertyType;
import com.fenvetra.ee.controller.api.dto.AccountSummary;
import com.fenvetra.ee.controller.api.dto.AgentConfiguration;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationProblem;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventCorrelationKey;
import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventStreamItem;
import com.fenvetra.ee.controller.api.dto.EventStreamItemFilter;
import com.fenvetra.ee.controller.api.dto.EventStreamQueryCursor;
import com.fenvetra.ee.controller.api.dto.EventStreamQueryResult;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.Property;
import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ResponseHandle;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ServerCursor;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IAgentManager;
import com.fenvetra.ee.controller.api.services.manage.IEventManager;
import com.fenvetra.ee.controller.api.services.manage.IRequestDataManager;
import com.fenvetra.ee.controller.api.services.model.IAccountManager;
import com.fenvetra.ee.controller.api.services.ui.IUIManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.analytics.feature.IAnalyticsFeatureManager;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.AccountEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.apache.commons.lang.ArrayUtils;

/**
 * Stateless session bean exposing both the public and the internal UI interfaces; calls pass
 * through the Guice interceptor so injected collaborators are available.
 */
@Stateless
@Local ({IUIManager.class, IUIManagerInternal.class})
@Interceptors({GuiceInterceptor.class})
public class UIManagerBean extends AControllerSessionBean implements IUIManagerInternal
{
    private static Logger logger = Logger.getLogger(UIManagerBean.class.getName());

    @EJB private IEventManager eventManager;

    @EJB private IRequestDataManager requestDataManager;

    @EJB private IApplicationManagerInternal applicationManager;

    @EJB private IAgentManager agentManager;

    @EJB private IAccountManager accountManager;

    @EJB private IAnalyticsFeatureManager analyticsFeatureManager;

    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public ApplicationProblem[] getApplicationProblemsForErrorAndEntities(long addId, long applicationId, EntityDefinition[] entityDefs, TimeRangeSpecifier timeRange) throws ServerException
    {
        // Snapshots are added before application error events, so callers see request segments
        // first. Both sources are filtered by the same error id addId and time range.
        List<ApplicationProblem> problemsList = new ArrayList<ApplicationProblem>();

        RequestSegmentDataFilter rsdFilter = new RequestSegmentDataFilter();
        rsdFilter.setApplicationIds(new long[]{applicationId});
        rsdFilter.setRangeSpecifier(timeRange);
        rsdFilter.setErrorIDs(new long[]{addId});
        // Each source is capped at 600 rows, so one call returns at most 1200 problems before
        // merging.
        rsdFilter.setMaxRows(600);

        if (entityDefs != null && entityDefs.length > 0)
        {
            //Construct list of specialized entity ids
            ArrayList<Long> componentIds = new ArrayList<>();
            ArrayList<Long> nodeIds = new ArrayList<>();
            ArrayList<Long> btIds = new ArrayList<>();

            for (EntityDefinition eDef : entityDefs)
            {
                // Entity types other than these three are ignored for the snapshot filter but
                // still go into the event scope below. If every definition has another type, the
                // snapshot query covers the whole application.
                switch (eDef.getEntityType())
                {
                    case APPLICATION_COMPONENT:
                        componentIds.add(eDef.getEntityId());
                        break;
                    case APPLICATION_COMPONENT_NODE:
                        nodeIds.add(eDef.getEntityId());
                        break;
                    case BUSINESS_TRANSACTION:
                        btIds.add(eDef.getEntityId());
                        break;
                }
            }

            // A dimension is only set when it has ids; leaving it unset means that dimension is
            // not filtered.
            if (componentIds.size() > 0)
            {
                rsdFilter.setApplicationComponentIds(getLongArray(componentIds));
            }
            if (nodeIds.size() > 0)
            {
                rsdFilter.setApplicationComponentNodeIds(getLongArray(nodeIds));
            }
            if (btIds.size() > 0)
            {
                rsdFilter.setBusinessTransactionIds(getLongArray(btIds));
            }
        }

        RequestSegmentData[] rsds = mergeRequestSegmentDatas(requestDataManager.getRequestSegments(rsdFilter));

        for (RequestSegmentData request : rsds)
        {
            problemsList.add(getProblem(request, applicationId));
        }

        EventQueryScope eventQScope = new EventQueryScope();
        // Fetching application error events for the given entities, or for the whole application
        if (ArrayUtils.isNotEmpty(entityDefs))
        {
            eventQScope.setAffectedEntities(entityDefs);
        }
        else
        {
            eventQScope.setAffectedEntities(new EntityDefinition[]{new EntityDefinition(EntityType.APPLICATION, applicationId)});
        }

        eventQScope.setMaxRows(600);
        eventQScope.setEventTypes(new EventType[]{EventType.APPLICATION_ERROR});
        EventCorrelationKey key = new EventCorrelationKey();
        key.setCorrelationType(EventCorrelationType.ADD_ID);
        // The correlation value is the decimal string of addId, e.g. 42 becomes "42".
        key.setCorrelationValue(String.valueOf(addId));
        eventQScope.setCorrelationKeys(new EventCorrelationKey[]{key});
        eventQScope.setTimeRange(timeRange);
        EventSummary[] events = eventManager.getEventSummaries(eventQScope);

        for (EventSummary event : events)
        {
            problemsList.add(getProblem(event, applicationId));
        }

        return problemsList.toArray(new ApplicationProblem[problemsList.size()]);
    }

    /**
     * Tracks the lowest and highest id of the given objects and, when a list is given,
     * adds an event stream item for each object to it.
     */
    private class IdRange
    {
        /**
         * -1 means no object was seen; an empty array leaves both bounds at -1. Items are appended
         * in array order, and a null array fails in the loop, so callers check first.
         */
        public long earliestId = -1L;
        public long latestId = -1L;

        public IdRange(EventSummary[] objects, ArrayList<EventStreamItem> eventStreamItems)
        {
            for (EventSummary object : objects)
            {
                if (earliestId == -1L || object.getId() < earliestId)
                {
                    earliestId = object.getId();
                }
                if (latestId == -1L || object.getId() > latestId)
                {
                    latestId = object.getId();
                }
                if (eventStreamItems != null)
                {
                    eventStreamItems.add(new EventStreamItem(object));
                }
            }
        }

        public IdRange(RequestSegmentData[] objects, ArrayList<EventStreamItem> eventStreamItems)
        {
            for (RequestSegmentData object : objects)
            {
                if (earliestId == -1L || object.getId() < earliestId)
                {
                    earliestId = object.getId();
                }
                if (latestId == -1L || object.getId() > latestId)
                {
                    latestId = object.getId();
                }
                if (eventStreamItems != null)
                {
                    eventStreamItems.add(new EventStreamItem(object));
                }
            }
        }
    }

    @Override
    public boolean isAnalyticsEnabled()
    {
        try
        {
            // Analytics counts as enabled when either log or transaction analytics is licensed for
            // the current account.
            AccountSummary accountSummary = accountManager.getCurrentAccountSummary();
            final String localAccountName = accountSummary.getName();
            final long accountId = accountSummary.getId();
            boolean analyticsEnabled = analyticsFeatureManager.isLogAnalyticsLicensed(localAccountName, accountId)
                    || analyticsFeatureManager.isTransactionAnalyticsLicensed(localAccountName, accountId);

            logger.log(Level.INFO, "Analytics enabled [" + analyticsEnabled + "]");
            return analyticsEnabled;
        }
        catch (ServerException e)
        {
            // A lookup failure turns the feature off rather than failing the UI call.
            logger.log(Level.SEVERE, "Could not determine if analytics UI feature should be enabled.", e);
            return false;
        }
    }

    @Override
    public void setApplicationLevelAgentProperty(String applicationName, String agentTypeString, String name, String value, String type) throws ServerException
    {
        // A null description is stored as an empty string when a new property is created.
        setApplicationLevelAgentPropertyWithDescription(applicationName, agentTypeString, name, value, type, null);
    }

    @Override
    public void setApplicationLevelAgentPropertyWithDescription(String applicationName, String agentTypeString, String name, String value, String type, @Nullable String description) throws ServerException
    {
        // Fetch the Application entity from the provided Application name
        Application application = applicationManager.getApplicationByName(applicationName);
        if (application == null)
        {
            // An unknown application name is reported as a server error before any configuration
            // is read.
            throw new InternalServerException("Application [" + applicationName + "] does not exist.");
        }

        // valueOf throws for a null or unknown agent type string. The property type at the
        // new-property step is only parsed when no property with this name exists, so a bad type
        // goes unnoticed on updates.
        AgentType agentType = AgentType.valueOf(agentTypeString);
        EntityDefinition eDef = new EntityDefinition(EntityType.APPLICATION, application.getId());
        HierarchicalConfigKey key = new HierarchicalConfigKey(eDef, agentType);

        // Fetch up the latest agent configuration
        AgentConfiguration agentConfiguration = agentManager.getAgentConfiguration(key, false);

        boolean foundProperty = false;
        for (Property aProperty : agentConfiguration.getProperties())
        {
            // Properties without a definition are skipped. Every property with a matching name is
            // updated, not just the first.
            if (aProperty.getDefinition() != null && aProperty.getDefinition().getName().equals(name))
            {
                foundProperty = true;
                aProperty.setStringValue(value);
            }
        }

        // The new property is appended after the existing ones, keeping their order.
        if (!foundProperty)
        {
            Property property = new Property();
            PropertyDefinition definition = new PropertyDefinition();
            definition.setName(name);
            definition.setType(PropertyType.valueOf(type));
            definition.setDescription(description == null ? "" : description);
            property.setDefinition(definition);
            property.setStringValue(value);

            ArrayList<Property> properties = new ArrayList<Property>();
            for (Property aProperty : agentConfiguration.getProperties())
            {
                properties.add(aProperty);
            }
            properties.add(property);
            agentConfiguration.setProperties(properties.toArray(new Property[0]));
        }

        // Update the agent configuration
        agentManager.updateAgentConfiguration(agentConfiguration);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public EventStreamQueryResult getEventStreamItems(EventStreamItemFilter filter, EventStreamQueryCursor cursor) throws ServerException
    {

        // The flag is read on every call, so switching it changes the path for the next page. A
        // cursor from one path is then handed to the other.
        if (ControllerFlags.getInstance().shouldUseEventRetrievalOptimization())
        {
            return getEventStreamItemOptimized(filter, cursor);
        }
        return getEventStreamItemsInternal(filter, cursor);
    }

    private EventStreamQueryResult getEventStreamItemOptimized(EventStreamItemFilter filter, EventStreamQueryCursor cursor) throws ServerException
    {


        // initializing the cursor if it is null
        if (cursor == null)
        {
            // The first page fixes the time range in the cursor so later pages query the same
            // window.
            cursor = new EventStreamQueryCursor();

            // We should convert all time ranges to FIXED_TIME_RANGE.
            cursor.setTimeRange(convertToFixedTimeRange(filter.getTimeRange()));
            cursor.setMoreEvents(true);
            cursor.setMorePolicyEvents(true);
            cursor.setMoreRequests(true);
            cursor.setEventCursor(null);
            cursor.setPolicyEventCursor(null);
            cursor.setRequestCursor(null);

        }

        // Each scope is built while the cursor still holds the previous page's state. Flags and
        // server cursors are cleared only afterwards, and set again below only for sources that
        // report more.
        EventQueryScope regularEventQueryScope = eventStreamItemFilterToEventQueryScope(filter, cursor, false);
        cursor.setMoreEvents(false);
        cursor.setEventCursor(null);


        EventQueryScope policyEventQueryScope = eventStreamItemFilterToEventQueryScopeForPolicy(filter, cursor, false);
        cursor.setMorePolicyEvents(false);
        cursor.setPolicyEventCursor(null);

        RequestSegmentDataFilter errorRSDFilter = eventStreamItemFilterToRequestSegmentDataFilter(filter, cursor, false);
        cursor.setMoreRequests(false);
        cursor.setRequestCursor(null);


        // Events are queried as owned by the current account.
        AccountEntity account = _getCurrentAccount();
        EventOwner eventOwner = new EventOwner(EntityType.ACCOUNT, account.getId());

        // Fetching info from all 3 sources
        Map<RequestType, ResponseHandle> resultMap = new EventDashboardRequestHandler.MainRetrievalTask(requestDataManager, eventManager, eventOwner,
                regularEventQueryScope, policyEventQueryScope, errorRSDFilter).get();

        // A null map is the retrieval task's failure signal; nothing has been added to the
        // cursor's results yet.
        if (resultMap == null)
        {
            throw new InternalServerException("An exception happened while processing the EventStreamItemFilter [" + filter.toString() + "] and EventStreamQueryCursor [" + cursor.toString() + "]");
        }

        ArrayList<EventStreamItem> results = new ArrayList<EventStreamItem>();


        // A missing entry leaves that source's more-flag false, ending its paging.
        if (resultMap.containsKey(RequestType.REGULAR_EVENT))
        {
            ResponseHandle responseHandle = resultMap.get(RequestType.REGULAR_EVENT);

            // Adding eventSummaries into results
            if(ArrayUtils.isNotEmpty(  responseHandle.getEventSummaries() ))
            {
                for (EventSummary eventSummary : responseHandle.getEventSummaries())
                {
                    results.add(new EventStreamItem(eventSummary));
                }
            }

            // checking if there is any more info
            if (responseHandle.getServerCursor().getScrollId() > 0)
            {
                cursor.setMoreEvents(true);
                cursor.setEventCursor(responseHandle.getServerCursor());
            }
        }

        if (resultMap.containsKey(RequestType.POLICY_EVENT))
        {
            ResponseHandle responseHandle = resultMap.get(RequestType.POLICY_EVENT);

            // Adding eventSummaries into results
            if (!filter.hasEntitiesForPolicyFilter())
            {
                if(ArrayUtils.isNotEmpty(  responseHandle.getEventSummaries() ))
                {
                    for (EventSummary eventSummary : responseHandle.getEventSummaries())
                    {
                        results.add(new EventStreamItem(eventSummary));
                    }
                }
            }
            else
            {
                addPolicyEvents(results, responseHandle.getEventSummaries(), filter);
            }
            // checking if there is any more info
            if (responseHandle.getServerCursor().getScrollId() > 0)
            {
                cursor.setMorePolicyEvents(true);
                cursor.setPolicyEventCursor( responseHandle.getServerCursor());
            }
        }


        // With isDontReturnSnapshots the request is still issued, but its results and cursor are
        // dropped, so no more-requests flag is set.
        if (resultMap.containsKey(RequestType.ERROR_EVENT) && !filter.isDontReturnSnapshots())
        {
            ResponseHandle responseHandle = resultMap.get(RequestType.ERROR_EVENT);

            // Adding request segment data into results
            if(ArrayUtils.isNotEmpty(  responseHandle.getRequestSegmentData() ))
            {
                // Appends the snapshots to results and stores their id bounds. On an empty page
                // the bounds keep their previous values.
                IdRange rsdIdRange = new IdRange(responseHandle.getRequestSegmentData(), results);
                cursor.setStartingRequestId(rsdIdRange.earliestId);
                cursor.setEndingRequestId(rsdIdRange.latestId);
            }

            // checking if there is any more info
            if (responseHandle.getServerCursor().getScrollId() > 0)
            {
                cursor.setMoreRequests(true);
                cursor.setRequestCursor( responseHandle.getServerCursor());
            }

        }


        // The result has more pages while any of the three sources does.
        cursor.setMore(cursor.isMoreEvents() || cursor.isMorePolicyEvents() || cursor.isMoreRequests());
        return new EventStreamQueryResult(results.toArray(new EventStreamItem[results.size()]), cursor);
    }

    // Unlike the optimized path, the incoming cursor is never modified; a new cursor is built from
    // this page.
    public EventStreamQueryResult getEventStreamItemsInternal(EventStreamItemFilter filter, EventStreamQueryCursor cursor) throws ServerException
    {
        boolean hasMoreEvents = false;
        boolean hasMorePolicyEvents = false;
        boolean hasMoreRequests = false;
        long rsdScrollId = 0;
        long[] rsdIdsToDeDuplicate = null;

        ArrayList<EventStreamItem> eventStreamItems = new ArrayList<>();
        // The cursor is null on the first page.
        logger.log(Level.FINE, "Cursor: " + cursor);
        // Retrieve all the correlatable events first
        long startingEventId = -1;
        long endingEventId = -1;
        EventQueryScope eventQueryScopeForFetch = eventStreamItemFilterToEventQueryScope(filter, cursor, false);
        if (eventQueryScopeForFetch != null)
        {
            logger.log(Level.FINE, "Retrieving Events");

                /*
                 * Collect the list of event summaries matching the supplied query scope,
                 */
            EventSummary[] eventSummaries;
            if(filter.isNeedProps())
            {
                eventSummaries = eventManager.getEventSummariesWithProperties(eventQueryScopeForFetch);
            }
            else
            {
                eventSummaries = eventManager.getEventSummaries(eventQueryScopeForFetch);
            }
            if (eventSummaries != null)
            {
                // A full page of 600 is taken to mean more may follow. Exactly 600 remaining
                // summaries still reports more.
                hasMoreEvents = eventSummaries.length >= 600;
                IdRange eventSummaryIdRange = new IdRange(eventSummaries, eventStreamItems);
                startingEventId = eventSummaryIdRange.earliestId;
                endingEventId = eventSummaryIdRange.latestId;
            }
        }

        long startingPolicyEventId = -1;
        long endingPolicyEventId = -1;
        EventQueryScope eventQueryScopeForPolicyFetch = eventStreamItemFilterToEventQueryScopeForPolicy(filter, cursor, false);
        if (eventQueryScopeForPolicyFetch != null)
        {
            logger.log(Level.FINE, "Retrieving Policy Events");
            EventSummary[] policyEventSummaries = eventManager.getEventSummaries(eventQueryScopeForPolicyFetch);

            if (policyEventSummaries != null)
            {
                hasMorePolicyEvents = policyEventSummaries.length >= 600;
                IdRange policyEventSummaryIdRange;
                    /*
                    * Collect the list of policy event ids matching the supplied query scope.
                    * If the filter has entities for the policy filter, only the policy events
                    * that match those entities are added.
                 */
                if(!filter.hasEntitiesForPolicyFilter())
                {
                    policyEventSummaryIdRange = new IdRange(policyEventSummaries, eventStreamItems);
                    startingPolicyEventId = policyEventSummaryIdRange.earliestId;
                    endingPolicyEventId = policyEventSummaryIdRange.latestId;
                }
                else
                {
                    // Id bounds cover all fetched policy events, including those addPolicyEvents
                    // leaves out, so the next page moves past them.
                    policyEventSummaryIdRange = new IdRange(policyEventSummaries, null);
                    startingPolicyEventId = policyEventSummaryIdRange.earliestId;
                    endingPolicyEventId = policyEventSummaryIdRange.latestId;

                    addPolicyEvents(eventStreamItems, policyEventSummaries, filter);
                }
            }
        }

        // These stay -1 on this path; snapshot paging relies on the scroll id and the
        // de-duplication ids instead.
        long startingRequestId = -1;
        long endingRequestId = -1;
        RequestSegmentDataFilter rsdFilterForFetch = eventStreamItemFilterToRequestSegmentDataFilter(filter, cursor, false);
        // Here isDontReturnSnapshots skips the fetch entirely.
        if (rsdFilterForFetch != null && !filter.isDontReturnSnapshots())
        {
            logger.log(Level.FINE, "Retrieving RSD Events");
            ResponseHandle responseHandle = requestDataManager.getRequestSegmentsByTimeBuckets(rsdFilterForFetch);
            if(ArrayUtils.isNotEmpty(  responseHandle.getRequestSegmentData() ))
            {
                if(logger.isLoggable(Level.FINE))
                {
                    logger.log(Level.FINE, "Received " + responseHandle.getRequestSegmentData().length + " RSDs.");
                }
                for(RequestSegmentData object : responseHandle.getRequestSegmentData())
                {
                    eventStreamItems.add(new EventStreamItem(object));
                }
            }
            else if(logger.isLoggable(Level.FINE))
            {
                logger.log(Level.FINE, "Received no RSDs back for filter: " + rsdFilterForFetch.toString());
            }

            // The server cursor is read even when no segments came back, so the handle must always
            // carry one.
            rsdScrollId = responseHandle.getServerCursor().getScrollId();
            logger.log(Level.FINE,"Handle passed to next cursor = " + rsdScrollId);

            hasMoreRequests = rsdScrollId > 0;
            // Ids already returned are carried forward so the next page can drop repeats at bucket
            // boundaries.
            rsdIdsToDeDuplicate = responseHandle.getServerCursor().getIdsToDeDuplicate();
        }

        logger.log(Level.FINE, "Retrieved " + eventStreamItems.size() + " eventSummaries.");

        // Reusing the incoming cursor's time range keeps all pages on the window fixed at the
        // first call.
        EventStreamQueryCursor newCursor = new EventStreamQueryCursor(startingEventId, endingEventId,
                startingPolicyEventId, endingPolicyEventId,
                startingRequestId, endingRequestId,
                cursor != null ? cursor.getTimeRange() : convertToFixedTimeRange(filter.getTimeRange()),
                new ServerCursor(rsdScrollId, rsdIdsToDeDuplicate),
                hasMoreEvents, hasMorePolicyEvents, hasMoreRequests);
        return new EventStreamQueryResult(eventStreamItems.toArray(new EventStreamItem[eventStreamItems.size()]), newCursor);
    }

}
