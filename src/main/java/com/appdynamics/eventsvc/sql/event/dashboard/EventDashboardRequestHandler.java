/*
 * Gathers the data for an event dashboard, for up to three request kinds: error request-segment
 * data, regular events and policy events. A kind is fetched only when its scope or filter is
 * non-null. The fetches run one after another on the calling thread, error data first, then
 * regular events, then policy events. A fetch that throws ServerException is logged and left out
 * of the result map, so an absent key can mean either that the kind was not requested or that it
 * failed.
 */
package com.appdynamics.eventsvc.sql.event.dashboard;

import com.fenvetra.ee.controller.api.dto.EventOwner;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ResponseHandle;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IEventManager;
import com.fenvetra.ee.controller.api.services.manage.IRequestDataManager;

import java.beans.ConstructorProperties;
import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventDashboardRequestHandler
{
    private static final Logger log = LoggerFactory.getLogger(EventDashboardRequestHandler.class);

    @AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"requestDataManager", "eventManager", "eventOwner", "regularEventQueryScope", "policyEventQueryScope", "errorRSDFilter"})))
    public static class MainRetrievalTask
    {
        private final IRequestDataManager requestDataManager;
        private final IEventManager eventManager;
        private final EventOwner eventOwner;

        private final EventQueryScope regularEventQueryScope;
        private final EventQueryScope policyEventQueryScope;
        private final RequestSegmentDataFilter errorRSDFilter;

        public Map<RequestType, ResponseHandle> get()
        {
            // A null scope or filter is how a caller says that a kind should not be fetched.
            boolean fetchRegularEvents = regularEventQueryScope != null;
            boolean fetchPolicyEvents = policyEventQueryScope != null;
            boolean fetchErrorRSDs = errorRSDFilter != null;

            // The retrieval tasks are only built here; they do not query anything until get() is
            // called below.
            EventRetrievalTask regularEventRetrievalTask = null;
            if(fetchRegularEvents)
            {
                regularEventRetrievalTask = new EventRetrievalTask(eventManager, eventOwner, regularEventQueryScope);
            }

            EventRetrievalTask policyEventRetrievalTask = null;
            if(fetchPolicyEvents)
            {
                policyEventRetrievalTask = new EventRetrievalTask(eventManager, eventOwner, policyEventQueryScope);
            }

            Map<RequestType, ResponseHandle> resultMap = new HashMap<>();

            if(fetchErrorRSDs){
                // Only ServerException is caught, so any other runtime exception from the manager
                // goes up to the caller and the remaining fetches are not run.
                try {
                    ResponseHandle errorRSDResult = requestDataManager.getRSDsByTimeBuckets(eventOwner, errorRSDFilter);
                    resultMap.put(RequestType.ERROR_EVENT, errorRSDResult);
                } catch (ServerException e) {
                    log.error("Error while fetching error RSDs.", e);
                }
            }

            if(fetchRegularEvents)
            {
                ResponseHandle regularEventResult = regularEventRetrievalTask.get();
                // A null result means the retrieval failed and was logged, or the manager returned
                // nothing, so no entry is added.
                if(regularEventResult != null)
                {
                    resultMap.put(RequestType.REGULAR_EVENT, regularEventResult);
                }
            }

            if(fetchPolicyEvents)
            {
                ResponseHandle policyEventResult = policyEventRetrievalTask.get();
                if(policyEventResult != null)
                {
                    resultMap.put(RequestType.POLICY_EVENT, policyEventResult);
                }
            }

            // The map holds only the kinds that were requested and succeeded, and it is empty if
            // none did.
            return resultMap;
        }
    }

    /**
     * Wraps a single event-summary fetch so that a ServerException becomes a logged null result
     * rather than a thrown exception.
     */
    @AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"eventManager", "eventOwner", "eventQueryScope"})))
    private static class EventRetrievalTask
    {
        private final IEventManager eventManager;
        private final EventOwner eventOwner;
        private final EventQueryScope eventQueryScope;

        public ResponseHandle get() {
            try {
                return eventManager.getEventSummariesByTimeBuckets(eventOwner, eventQueryScope);
            } catch (ServerException e) {
                log.error("Error while fetching Events.", e);
            }
            // This is reached only after a ServerException, and it signals the caller to skip this
            // kind.
            return null;
        }
    }
}
