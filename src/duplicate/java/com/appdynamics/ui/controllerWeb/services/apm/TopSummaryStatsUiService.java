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
import javax.ws.rs.core.MediaType;

@Path("topSummaryStats")
@UiCodeGen
@TSCodeGen(exclude = true)
public class TopSummaryStatsUiService extends AUiService {

  /**
   * Returns the top summary stats for the given entity.
   *
   * @param entityType    the entity type.
   * @param entityId      the contextualized entity id
   * @param timeRange     the time range specifier
   * @return the top summary stats.
   * @throws ServerException thrown by the backing data services layer
   */
  @GET
  @Path("getStats/{entityType}/{entityId}")
  @Produces(MediaType.APPLICATION_JSON)
  public TopSummaryStatsItem[] getTopCallsSummaryListViewData(@PathParam("entityType") String entityType,
                                                              @PathParam("entityId") long entityId,
                                                              @QueryParam("applicationId") long applicationId,
                                                              @QueryParam("time-range") String timeRange,
                                                              @QueryParam("target-entity-id") @DefaultValue("-1") long targetEntityId,
                                                              @QueryParam("target-is-component") @DefaultValue("false") boolean targetIsComponent,
                                                              @QueryParam("exit-point-type") @DefaultValue("") String exitPointType
  ) throws ServerException {
    TopSummaryStatsFilter filter = new TopSummaryStatsFilter();
    // valueOf is case-sensitive and throws IllegalArgumentException for a name that is not an
    // EntityType constant.
    EntityType type = EntityType.valueOf(entityType);
    filter.setEntityType(type);
    
    // In the filter, the entity ID can go in any field set depending on type.
    long[] entityIds = {entityId};
    long[] applicationIds = {applicationId};
    // The application id is set first for every type. For APPLICATION the entity id overwrites it,
    // and for other listed types it sits beside the component or node ids.
    filter.setApplicationIds(applicationIds);
    if (type == EntityType.APPLICATION)
      filter.setApplicationIds(entityIds);
    else if (type == EntityType.APPLICATION_COMPONENT)
      filter.setApplicationComponentIds(entityIds);
    else if (type == EntityType.APPLICATION_COMPONENT_NODE)
      filter.setApplicationComponentNodeIds(entityIds);

    // If specified, key the stats on the target entity
    if (targetEntityId > 0) {
      filter.setToIdentifier(new TransactionFlowItemIdentifier(targetEntityId, targetIsComponent));
    }
    // If specified, pass exit point type to the summary stats reader.
    if (exitPointType != null && !exitPointType.equals("")) {
      filter.setType(exitPointType);
    }

    // Extend the time range into the past.
    filter.setTimeRangeSpecifier(
        TimeRangeUtil.extendTimeRangeIntoPast(getTimeRangeFromUrlParam(timeRange),5));
    ITopSummaryStatsReader reader = getUIServiceLocator().getTopSummaryStatsReader();
    TopSummaryStatsItem[] rawResults = reader.getTopSummaryStatsItem(filter, type);
    // Remove 'null' entries returned by the reader
    List<TopSummaryStatsItem> results = new ArrayList<>();
    // A null array from the reader yields an empty result rather than null.
    if (rawResults != null) {
      for (TopSummaryStatsItem item : rawResults) {
        if (item != null) results.add(item);
      }
    }
    // Null entries are dropped, so the array is never null and holds no nulls.
    return results.toArray(new TopSummaryStatsItem[results.size()]);
  }

  /**
   *
   * @param filter    the request snapshot filter.
   * @return a filtered list of the request segment data items.
   * @throws ServerException thrown by the backing data services layer
   */
  @POST
  @Path("getRsdsFromGuids")
  @Produces(MediaType.APPLICATION_JSON)
  public RSDListItemQueryResult getRsdsFromGuids(RequestSegmentDataFilter filter) throws ServerException {
    // Extend the time range into the past.
    filter.setRangeSpecifier(TimeRangeUtil.extendTimeRangeIntoPast(filter.getRangeSpecifier(),5));
    RSDListItemQueryResult rsdQueryResult = getUIServiceLocator().getSnapshotUiService()
                                                                 .getRequestSegmentDataListItemsWithFilterHandle(filter);
    RequestSegmentDataListItem[] unprocessedRsds = rsdQueryResult.getRequestSegmentDataListItems();
    // LinkedListMultimap keeps one insertion order across all keys, so values() returns segments
    // in the order they were kept, not grouped by GUID.
    LinkedListMultimap<String, RequestSegmentDataListItem> rsdsByGuid = LinkedListMultimap.create();
    for (RequestSegmentDataListItem rsd : unprocessedRsds) {
      String thisGuid = rsd.getRequestGUID();
      // A first-in-chain segment replaces everything collected so far for its GUID. removeAll
      // followed by put also moves that GUID's single entry to the end of the overall order.
      if (rsd.getFirstInChain()) {
        rsdsByGuid.removeAll(thisGuid);
        rsdsByGuid.put(thisGuid, rsd);
      } else {
        List<RequestSegmentDataListItem> rsdsForThisGuid = rsdsByGuid.get(thisGuid);
        // Other segments are added unless the GUID already holds exactly one first-in-chain
        // segment. So a GUID that has a first-in-chain segment ends with only that one, and a GUID
        // without one keeps all its segments in arrival order.
        if (rsdsForThisGuid.size() != 1 || ! rsdsForThisGuid.get(0).getFirstInChain())
          rsdsByGuid.put(thisGuid, rsd);
      }
    }
    rsdQueryResult.setRequestSegmentDataListItems(rsdsByGuid.values().toArray(new RequestSegmentDataListItem[0]));
    return rsdQueryResult;
  }
}
