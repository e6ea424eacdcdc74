/*
 * Builds the snapshot waterfall for one request: it fetches the request's segments through the
 * request segment manager, groups them by the node id each ran on, and returns one item per node
 * holding that node's segments. A LinkedHashMap keyed by node id keeps the items in the order
 * their node first appears among the segments. Each item's first-in-chain, end-segment and error
 * flags are ORed over its segments. Node and tier names are looked up once per node, when its item
 * is created, and then copied into every segment of that item.
 */
package com.appdynamics.ui.apm.impl.snapshot;

import com.appdynamics.ui.api.apm.snapshot.SnapshotWaterfallItem;
import com.appdynamics.ui.api.apm.snapshot.SnapshotWaterfallSegment;
import com.appdynamics.ui.api.apm.snapshot.SnapshotWaterfallUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The segments of one request laid out by the node that ran them, for the snapshot waterfall.
 */
public class SnapshotWaterfallUiServiceImpl extends AUiService implements SnapshotWaterfallUiService {

    /**
     * Compared with each segment's user experience by exact, case-sensitive equals, so a null user
     * experience never counts as an error.
     */
    private static final String ERROR_USER_EXPERIENCE = "ERROR";

    /**
     * One item per node the request ran on, in the order of the segments, each with the segments
     * of that node.
     */
    @Override
    public List<SnapshotWaterfallItem> getSnapshotWaterfallDataForRsd(RequestSegmentDataFilter filter) throws ServerException {
        RequestSegmentData[] segments = getUIServiceLocator().getRequestSegmentManager().getRequestSegments(filter);
        Map<Long, SnapshotWaterfallItem> items = new LinkedHashMap<Long, SnapshotWaterfallItem>();
        // A null result from the manager yields an empty list rather than null.
        if (segments == null) {
            return new ArrayList<SnapshotWaterfallItem>();
        }
        for (RequestSegmentData segment : segments) {
            // Example: segments on nodes 5, 7 and 5 give two items, node 5 holding the first and
            // third segments and node 7 the second, in that order.
            SnapshotWaterfallItem item = items.get(segment.getApplicationComponentNodeId());
            if (item == null) {
                // Names are looked up only the first time a node is seen, so each node costs one
                // node lookup and one tier lookup.
                item = createItem(segment);
                items.put(segment.getApplicationComponentNodeId(), item);
            }
            SnapshotWaterfallSegment waterfallSegment = new SnapshotWaterfallSegment();
            // The id is the segment id as text, while rsdId keeps the same id as a number.
            waterfallSegment.setId(String.valueOf(segment.getId()));
            waterfallSegment.setRsdId(segment.getId());
            waterfallSegment.setRequestGuid(segment.getRequestGUID());
            waterfallSegment.setThreadName(segment.getThreadName());
            waterfallSegment.setFirstInChain(segment.isFirstInChain());
            waterfallSegment.setEndSegment(segment.isEndSegment());
            waterfallSegment.setStartTime(segment.getLocalStartTime());
            waterfallSegment.setServerStartTime(segment.getServerStartTime());
            waterfallSegment.setTimeTakenInMilliSeconds(segment.getTimeTakenInMilliSecs());
            waterfallSegment.setThreadPoolWaitTime(segment.getThreadPoolWaitTime());
            waterfallSegment.setUserExperience(segment.getUserExperience());
            waterfallSegment.setWaitTime(segment.getTotalWaitTime());
            waterfallSegment.setBlockTime(segment.getTotalBlockTime());
            // Component fields come from the item, so every segment of a node carries the same
            // node and tier names, null where the lookup found nothing.
            waterfallSegment.setComponentNodeId(item.getComponentNodeId());
            waterfallSegment.setComponentNodeName(item.getComponentNodeName());
            waterfallSegment.setComponentId(item.getComponentId());
            waterfallSegment.setComponentName(item.getComponentName());
            waterfallSegment.setComponentTypeName(item.getComponentTypeName());
            item.getSegments().add(waterfallSegment);
            // These flags only ever turn on: a single first-in-chain, end or ERROR segment marks
            // the whole item.
            item.setFirstInChain(item.isFirstInChain() || segment.isFirstInChain());
            item.setEndSegment(item.isEndSegment() || segment.isEndSegment());
            item.setUserExperienceError(item.isUserExperienceError() || ERROR_USER_EXPERIENCE.equals(segment.getUserExperience()));
        }
        return new ArrayList<SnapshotWaterfallItem>(items.values());
    }

    /**
     * Item id and node id are both the node id; names stay null when the inherited lookups return
     * null, and the type name also needs the tier to have a component type.
     */
    private SnapshotWaterfallItem createItem(RequestSegmentData segment) throws ServerException {
        SnapshotWaterfallItem item = new SnapshotWaterfallItem();
        item.setId(segment.getApplicationComponentNodeId());
        item.setComponentNodeId(segment.getApplicationComponentNodeId());
        item.setComponentId(segment.getApplicationComponentId());
        ApplicationComponentNode node = getApplicationComponentNodeById(segment.getApplicationComponentNodeId());
        if (node != null) {
            item.setComponentNodeName(node.getName());
        }
        ApplicationComponent tier = getApplicationComponentById(segment.getApplicationComponentId());
        if (tier != null) {
            item.setComponentName(tier.getName());
            if (tier.getComponentType() != null) {
                item.setComponentTypeName(tier.getComponentType().getName());
            }
        }
        return item;
    }
}
