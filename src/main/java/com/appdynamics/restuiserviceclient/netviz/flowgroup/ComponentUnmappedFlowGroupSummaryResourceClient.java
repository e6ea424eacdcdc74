package com.appdynamics.restuiserviceclient.netviz.flowgroup;

import com.appdynamics.netviz.api.dto.metadata.flowgroup.unmapped.GroupingCriteria;
import com.appdynamics.netviz.api.dto.metadata.flowgroup.unmapped.UnmappedFlowGroupGrouping;
import com.appdynamics.netviz.api.dto.metadata.flowgroup.unmapped.UnmappedFlowGroupResolutionRequest;
import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

/**
 * Client for one unmapped flow group summary. Every call builds a sub-path of the summary id, such
 * as "<id>/groupingcriteria", "<id>/map" or "<id>/unmap".
 */
public class ComponentUnmappedFlowGroupSummaryResourceClient extends AControllerRestServiceClient {

    public ComponentUnmappedFlowGroupSummaryResourceClient(final ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "netviz/componentunmappedflowgroupsummary";
    }

    @Override
    protected String getBaseUrl() {
        return "";
    }

    /**
     * Retrieves grouping criteria.
     *
     * @param id of the unmapped flow group summary
     * @return grouping criteria for specified unmapped flow group
     */
    public GroupingCriteria getGroupingCriteria(final Long id) {
        // Java string concatenation turns a null id into the text "null", giving
        // "null/groupingcriteria".
        final GroupingCriteria response = readGetUrl(id + "/" + "groupingcriteria", new TypeReference<GroupingCriteria>() {
        });
        return response;
    }

    /**
     * Saves grouping criteria.
     *
     * @param id               of the unmapped flow group summary
     * @param groupingCriteria used for grouping
     */
    public void saveGroupingCriteria(final Long id, final GroupingCriteria groupingCriteria) {

        // This uses the same sub-path as getGroupingCriteria; only the request method differs.
        readPostUrl(id + "/" + "groupingcriteria", groupingCriteria, "");
    }

    /**
     * Retrieves grouped unmapped flow groups.
     *
     * @param id of the unmapped flow group summary
     * @return unmapped flow groups for specified grouping
     */
    public List<UnmappedFlowGroupGrouping> getUnmappedFlowGroups(final Long id) {
        final List<UnmappedFlowGroupGrouping> response = readGetUrl(id + "/" + "unmappedflowgroups", new TypeReference<List<UnmappedFlowGroupGrouping>>() {
        });
        return response;
    }

    /**
     * Posts a mapping request for a flow group of the unmapped flow group summary.
     *
     * @param unmappedFlowGroupResolutionRequest contains the call chain detected for the flow group, the id of the flow group and the entity selected
     */
    public void mapFlowGroup(final Long id, final UnmappedFlowGroupResolutionRequest unmappedFlowGroupResolutionRequest) {
        // id is the summary id and goes in the path, while the flow group id travels inside the
        // request body.
        readPostUrl(id + "/" + "map", unmappedFlowGroupResolutionRequest, "");
    }

    /**
     * Posts an unmap request for the given flow groups.
     *
     * @param flowGroupIds that need to be unmapped.
     */
    public void unmapFlowGroup(final Long id, final List<Long> flowGroupIds) {
        // The whole list is sent as a single request body, so one call covers every given flow
        // group id.
        readPostUrl(id + "/" + "unmap", flowGroupIds, "");
    }
}
