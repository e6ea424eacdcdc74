/*
 * Serves two JSON endpoints under topSummaryStats that fetch data for the top-calls summary view.
 * The GET endpoint turns path and query parameters into a TopSummaryStatsFilter, widens its time
 * range into the past by 5 through TimeRangeUtil, reads stats from the ITopSummaryStatsReader and
 * drops null entries. The POST endpoint widens the range of a caller-supplied
 * RequestSegmentDataFilter the same way, fetches request segment data from the snapshot UI
 * service, and then reduces the segments for each request GUID. Both obtain their services from
 * the UI service locator on every call and keep no state between calls.
 */
package com.appdynamics.ui.controllerWeb.services.apm;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.snapshot.RSDListItemQueryResult;
import com.appdynamics.ui.common.api.snapshot.RequestSegmentDataListItem;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.google.common.collect.LinkedListMultimap;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsItem;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.ITopSummaryStatsReader;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

@Path("topSummaryStats")
@UiCodeGen
@TSCodeGen(exclude = true)
public class TopSummaryStatsUiService extends AUiService {
    
    @GET
    @Path("getStats/{entityType}/{entityId}")
    @Produces("application/json")
    public TopSummaryStatsItem[] getTopCallsSummaryListViewData(@PathParam("entityType") String entityType,
                                                                     @PathParam("entityId") long entityId,
                                                                     @QueryParam("applicationId") long applicationId,
                                                                     @QueryParam("time-range") String timeRange,
                                                                     @QueryParam("target-entity-id") @DefaultValue("-1") long targetEntityId,
                                                                     @QueryParam("target-is-component") @DefaultValue("false") boolean targetIsComponent,
                                                                     @QueryParam("exit-point-type") @DefaultValue("") String exitPointType) 
                                                                             throws ServerException {
        TopSummaryStatsFilter filter = new TopSummaryStatsFilter();
        // valueOf matches the path segment against the enum constant names exactly, so an unknown
        // or differently cased value throws IllegalArgumentException before any filter field is
        // set.
        EntityType type = EntityType.valueOf(entityType);
        filter.setEntityType(type);
        long[] entityIds = {entityId};
        long[] applicationIds = {applicationId};
        // The query applicationId is set first as the default scope; for APPLICATION the next
        // branch replaces it with the entity id, and for types other than the three handled below
        // only the entity type and application ids are set.
        filter.setApplicationIds(applicationIds);
        if (type == EntityType.APPLICATION) {
            filter.setApplicationIds(entityIds);
        } else if (type == EntityType.APPLICATION_COMPONENT) {
            filter.setApplicationComponentIds(entityIds);
        } else if (type == EntityType.APPLICATION_COMPONENT_NODE) {
            filter.setApplicationComponentNodeIds(entityIds);
        }
        
        // The default of -1, and any zero or negative id, leaves the target unset, so stats are
        // not narrowed to one destination.
        if (targetEntityId > 0) {
            filter.setToIdentifier(new TransactionFlowItemIdentifier(targetEntityId, targetIsComponent));
        }
        
        // An absent parameter arrives as the empty default, which also leaves the exit-point type
        // unset.
        if (exitPointType != null && !exitPointType.equals("")) {
            filter.setType(exitPointType);
        }
        
        filter.setTimeRangeSpecifier(TimeRangeUtil.extendTimeRangeIntoPast(getTimeRangeFromUrlParam(timeRange), 5)); 
        
        ITopSummaryStatsReader reader = getUIServiceLocator().getTopSummaryStatsReader();
        TopSummaryStatsItem[] rawResults = reader.getTopSummaryStatsItem(filter, type);
        List<TopSummaryStatsItem> results = new ArrayList<>();
        // A null array from the reader yields an empty JSON array, and null elements are dropped;
        // for example [a, null, b] is returned as [a, b].
        if (rawResults != null) {
            for (TopSummaryStatsItem item : rawResults) {
                if (item != null) {
                    results.add(item);
                }
            }
        }
        
        return results.toArray(new TopSummaryStatsItem[results.size()]);
    }
    
    @POST
    @Path("getRsdsFromGuids")
    @Produces("application/json")
    public RSDListItemQueryResult getRsdsFromGuids(RequestSegmentDataFilter filter)
            throws ServerException {
        
        // The caller's filter object is changed in place, so the widened range is what the
        // snapshot query sees.
        filter.setRangeSpecifier(TimeRangeUtil.extendTimeRangeIntoPast(filter.getRangeSpecifier(), 5));
        RSDListItemQueryResult rsdQueryResult = getUIServiceLocator().getSnapshotUiService()
                .getRequestSegmentDataListItemsWithFilterHandle(filter);
        RequestSegmentDataListItem[] unprocessedRsds = rsdQueryResult.getRequestSegmentDataListItems();
        
        // LinkedListMultimap keeps one insertion order across all keys, so values() later lists
        // the kept segments in the order they were added, with a first segment placed where it was
        // put after its GUID was cleared.
        LinkedListMultimap<String, RequestSegmentDataListItem> rsdsByGuid = LinkedListMultimap.create();
        
        // per GUID, keep only the first segment if one was returned, otherwise keep all other segments
        for (RequestSegmentDataListItem rsd : unprocessedRsds) {
            String thisGuid = rsd.getRequestGUID();
            // Trace for one GUID receiving non-first A, first F, non-first B: A is put, F clears A
            // and is put, B finds only F and is skipped, leaving [F]; with no first segment, A and
            // B are both kept.
            if (rsd.getFirstInChain()) {
                rsdsByGuid.removeAll(thisGuid); // we know we only want either the first segment or the non-first segments, so clear both, then add the first seg
                rsdsByGuid.put(thisGuid, rsd);
            } else {
                List<RequestSegmentDataListItem> rsdsForThisGuid =  rsdsByGuid.get(thisGuid);
                if (rsdsForThisGuid.size() == 1 && rsdsForThisGuid.get(0).getFirstInChain()) {
                    // the first segment is already kept for this GUID
                } else {
                    rsdsByGuid.put(thisGuid, rsd);
                }
            }
        }
        
        rsdQueryResult.setRequestSegmentDataListItems(rsdsByGuid.values()
                .toArray(new RequestSegmentDataListItem[0]));
        return rsdQueryResult;
    }
}
