/*
 * Serves the overflow traffic view of a tier in polls. getEventDetails queries one tier's
 * overflow-subtype agent diagnostic events in a time range and keeps those whose id is above the
 * caller's last seen id. It then fetches their details in one batch and tallies each dropped
 * transaction by entry point type and name. The result hands back the highest id it used, which
 * the caller sends as the next request's end event id so each poll reads only newer events.
 * registerBusinessTransaction stands apart and shares only the subtype constant.
 */
package com.appdynamics.ui.apm.impl.bt;

import com.appdynamics.ui.api.apm.bt.DroppedTransactionItem;
import com.appdynamics.ui.api.apm.bt.OverflowTrafficRequest;
import com.appdynamics.ui.api.apm.bt.OverflowTrafficResult;
import com.appdynamics.ui.api.apm.bt.OverflowTrafficUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.dto.BTOverflowEventDetails;
import com.fenvetra.ee.controller.api.dto.DroppedTransaction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventDetails;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IEventManager;
import com.fenvetra.ee.controller.api.services.model.IAgentBusinessTransactionConfigurationManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The transactions a tier's agents dropped into overflow traffic (the "all other traffic"
 * business transaction), read from the agents' overflow diagnostic events, and registering one of
 * them as a business transaction of its own.
 */
public class OverflowTrafficUiServiceImpl extends AUiService implements OverflowTrafficUiService {

    /**
     * Subtype that, together with the agent diagnostics event type, selects overflow events in the
     * event query; package-visible.
     */
    static final String OVERFLOW_BT_EVENT_SUB_TYPE = "OVERFLOW_BT";

    /**
     * The dropped transactions of the overflow events of the tier in the time range that come
     * after the request's last event id, counted by name and entry point type.
     */
    @Override
    public OverflowTrafficResult getEventDetails(OverflowTrafficRequest request) throws ServerException {
        // The scope narrows the query to the event type, the overflow subtype, the one tier as
        // affected entity, and the requested time range, all at once.
        EventQueryScope scope = new EventQueryScope();
        scope.setEventTypes(new EventType[] {EventType.AGENT_DIAGNOSTICS});
        scope.setSubTypes(new String[] {OVERFLOW_BT_EVENT_SUB_TYPE});
        scope.setAffectedEntities(new EntityDefinition[] {
                new EntityDefinition(EntityType.APPLICATION_COMPONENT, request.getComponentId())});
        scope.setTimeRange(request.getTimeRangeSpecifier());
        IEventManager eventManager = getUIServiceLocator().getEventManager();
        // Summaries come first, and details are fetched only for the new ids, so events already
        // seen on earlier polls are not loaded again.
        EventSummary[] allSummaries = eventManager.getEventSummaries(scope);

        List<EventSummary> summaries = new ArrayList<EventSummary>();
        OverflowTrafficResult result = new OverflowTrafficResult();
        if (allSummaries != null) {
            for (EventSummary summary : allSummaries) {
                // Cursor filter: with end event id 40 and summary ids 38, 41 and 45, only 41 and
                // 45 are kept, because ids at or below the cursor were returned before.
                if (summary.getId() > request.getEndEventId()) {
                    summaries.add(summary);
                }
            }
            // Total events counts every summary in range, including those the cursor filtered out;
            // it stays at its default when the query returns null.
            result.setTotalEvents(allSummaries.length);
        }
        // Sorting by id makes the first and last kept summaries the lowest and highest ids, which
        // the end id and the two dates below read.
        summaries.sort(Comparator.comparingLong(EventSummary::getId));

        String tierName = getApplicationComponentById(request.getComponentId()).getName();
        Map<String, DroppedTransactionItem> items = new LinkedHashMap<String, DroppedTransactionItem>();
        if (!summaries.isEmpty()) {
            long[] ids = new long[summaries.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = summaries.get(i).getId();
            }
            EventDetails[] details = eventManager.getEventDetailsInBatch(ids, request.getTimeRangeSpecifier());
            for (EventDetails detail : details == null ? new EventDetails[0] : details) {
                if (!(detail instanceof BTOverflowEventDetails)
                        || ((BTOverflowEventDetails) detail).getDroppedTransactions() == null) {
                    continue;
                }
                for (DroppedTransaction dropped : ((BTOverflowEventDetails) detail).getDroppedTransactions()) {
                    String entryPointType = dropped.getType() == null ? null : dropped.getType().name();
                    // The key joins type and name; a null type turns into the text null, so an
                    // untyped entry named checkout is keyed null:checkout and kept apart from a
                    // typed one of the same name.
                    String key = entryPointType + ":" + dropped.getName();
                    DroppedTransactionItem item = items.get(key);
                    if (item == null) {
                        item = new DroppedTransactionItem();
                        item.setName(dropped.getName());
                        item.setEntryPointType(entryPointType);
                        item.setTierId(request.getComponentId());
                        item.setTierName(tierName);
                        items.put(key, item);
                    }
                    // The count is the number of occurrences across all fetched events, one for
                    // each entry in each event's list.
                    item.setCount(item.getCount() + 1);
                }
            }
            result.setEndEventId(summaries.get(summaries.size() - 1).getId());
            result.setEarliestEventDate(summaries.get(0).getEventTime());
            result.setLatestEventDate(summaries.get(summaries.size() - 1).getEventTime());
        } else {
            // With no new events the cursor is echoed back unchanged, so the next poll asks from
            // the same point.
            result.setEndEventId(request.getEndEventId());
        }
        result.setDroppedTransactionItemList(items.values().toArray(new DroppedTransactionItem[items.size()]));
        result.setDebugModeDroppedTransactionItemList(new DroppedTransactionItem[0]);
        result.setEventSummariesCount(summaries.size());
        // The running count of fetched events grows by the new summaries on each poll; in the
        // cursor example above it rises by 2.
        result.setCurrentFetchedEventCount(request.getCurrentFetchedEventCount() + summaries.size());
        return result;
    }

    /**
     * Registers the dropped transaction as a user-defined business transaction of its tier.
     */
    @Override
    public void registerBusinessTransaction(BusinessTransaction businessTransactionDto) throws ServerException {
        UiServiceLocator.getBean(IAgentBusinessTransactionConfigurationManager.class)
                .registerUserDefinedBusinessTransaction(businessTransactionDto);
    }
}
