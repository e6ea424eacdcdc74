/*
 * Reads network data for one APM entity, addressed as type/id under the apmentity endpoint. This
 * covers links, network elements, flow groups and their summaries, packet capture settings,
 * unmapped flow group counts and per-tier nodes, plus a POST that configures the entity. Two
 * further POST methods return paginated node metrics, one for a filter and one for an explicit id
 * list. Every GET builds its path and query by concatenation, passes a Jackson TypeReference for
 * decoding and casts the result.
 */
package com.appdynamics.restuiserviceclient.netviz.apm;

import com.appdynamics.netviz.api.dto.AllNodesNetworkStatsFields;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigAction;
import com.appdynamics.netviz.api.dto.agentconfig.NetVizAgentConfigActionState;
import com.appdynamics.netviz.api.dto.flowmap.NetVizDashboardNode;
import com.appdynamics.netviz.api.dto.metadata.flowgroup.FlowGroupSummary;
import com.appdynamics.netviz.api.dto.metadata.flowgroup.unmapped.ComponentUnmappedFlowGroupSummary;
import com.appdynamics.netviz.api.dto.pcap.PacketCaptureSettings;
import com.appdynamics.netviz.api.dto.ui.FlowGroupUiDto;
import com.appdynamics.netviz.api.dto.ui.NetVizApmEntityMetricsWrapper;
import com.appdynamics.netviz.api.dto.ui.NetworkElementUiDto;
import com.appdynamics.netviz.api.dto.ui.NetworkLinkUiDto;
import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fenvetra.ee.controller.api.dto.pages.nodes.AllNodesRequestParam;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedRequest;
import com.fenvetra.ee.controller.api.dto.pages.shared.PaginatedResult;
import com.fenvetra.ee.controller.api.dto.pages.shared.RequestFilter;

import java.util.List;
import java.util.Set;

/**
 * Client to get data for specific APM entity ids
 *
 */
public class ApmEntityResourceClient extends AControllerRestServiceClient {

    public ApmEntityResourceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "netviz/apmentity";
    }

    @Override
    protected String getBaseUrl() {
        return "";
    }

    /**
     * includeChildLinks prints as true or false. For type T, id 42 and range R, the suffix is
     * "T/42/networklinks?timeRange=R&includeChildLinks=true".
     */
    public List<NetworkLinkUiDto> getNetworkLinksById(Long apmEntityId, String apmEntityType, String timeRangeString,
                                                     boolean includeChildLinks) {
        final Object networkLinks = readGetUrl(apmEntityType+"/"+apmEntityId+"/"+"networklinks"+"?timeRange=" +timeRangeString+ "&includeChildLinks=" + includeChildLinks, new TypeReference<List<NetworkLinkUiDto>>() {});
        return (List<NetworkLinkUiDto>) networkLinks;
    }

    /**
     * Takes no time range, so the path carries no query string.
     */
    public Set<NetworkElementUiDto> getNetworkElementsByApplicationId(Long apmEntityId, String apmEntityType) {
        final Object networkElements = readGetUrl(apmEntityType+"/"+apmEntityId+"/"+"networkelements", new TypeReference<Set<NetworkElementUiDto>>() {
        });
        return (Set<NetworkElementUiDto>) networkElements;
    }

    /**
     * The short overload below sends an empty flowGroupIds with type "UNMAPPED", the same
     * "UNMAPPED" default that getFlowGroupSummary uses.
     */
    public List<FlowGroupUiDto> getFlowGroupsById(Long apmEntityId, String apmEntityType,
                                                  String timeRangeString, String flowGroupIds, String flowGroupType) {
        final Object flowGroupUiDtos = readGetUrl(apmEntityType+"/"+apmEntityId+"/"+"flowgroups"+"?timeRange=" +timeRangeString+ "&flowgroupids=" +flowGroupIds+"&flowgroupType="+flowGroupType, new TypeReference<List<FlowGroupUiDto>>() {});
        return (List<FlowGroupUiDto>) flowGroupUiDtos;
    }

    public List<FlowGroupUiDto> getFlowGroupsById(Long apmEntityId, String apmEntityType,
                                                  String timeRangeString) {
        return getFlowGroupsById(apmEntityId, apmEntityType, timeRangeString, "", "UNMAPPED");
    }

    /**
     * Sends only timeRange and flowgroupType in the query, with no flow group id filter.
     */
    public FlowGroupSummary getFlowGroupSummary(Long apmEntityId, String apmEntityType, String timeRangeString, String flowGroupType){
        final Object flowGroupSummry = readGetUrl(apmEntityType+"/"+apmEntityId+"/"+"flowgroupsummary"+"?timeRange=" +timeRangeString+"&flowgroupType="+flowGroupType, new TypeReference<FlowGroupSummary>() {});
        return (FlowGroupSummary) flowGroupSummry;
    }

    public FlowGroupSummary getFlowGroupSummary(Long apmEntityId, String apmEntityType, String timeRangeString){
        return getFlowGroupSummary(apmEntityId, apmEntityType, timeRangeString, "UNMAPPED");
    }

    /**
     * POSTs the action as the body to type/id/configuration and decodes one state object.
     * NetworkAgentResourceClient.configureByIds, by contrast, returns a map of states keyed by
     * agent id.
     */
    public NetVizAgentConfigActionState configureById(Long apmEntityId, String apmEntityType, NetVizAgentConfigAction operation) {
        final Object agent = readPostUrl(apmEntityType+"/"+apmEntityId+"/configuration", operation, new TypeReference<NetVizAgentConfigActionState>() {
        });
        return (NetVizAgentConfigActionState) agent;
    }

    /**
     * Fetches one settings object per entity, with no query string.
     */
    public PacketCaptureSettings getPCAPSettingsById(Long apmEntityId, String apmEntityType) {
        final Object pcapSettingsById = readGetUrl(apmEntityType+"/"+apmEntityId+"/"+"pcapsettings", new TypeReference<PacketCaptureSettings>() {});
        return (PacketCaptureSettings) pcapSettingsById;
    }

    /**
     * Note the argument order: type comes first and then id, the reverse of the id-first methods
     * above. The path is still built as type/id.
     */
    public List<ComponentUnmappedFlowGroupSummary> getComponentUnmappedFlowGroupSummary(String apmEntityType, Long apmEntityId){
        final Object componentUnmappedTransactionReport = readGetUrl(apmEntityType+"/"+apmEntityId+"/"+"componentunmappedflowgroupsummary", new TypeReference<List<ComponentUnmappedFlowGroupSummary>>() {});
        return (List<ComponentUnmappedFlowGroupSummary>) componentUnmappedTransactionReport;
    }

    /**
     * The decoded Long is unboxed to long on return, so a null reply ends in a
     * NullPointerException rather than a zero count.
     */
    public long getUnmappedFlowGroupCount(String apmEntityType, Long apmEntityId){
        final Object unmappedFlowGroupCount = readGetUrl(apmEntityType+"/"+apmEntityId+"/"+ "unmappedflowgroupcount",new TypeReference<Long>() {});
        return (Long) unmappedFlowGroupCount;
    }

    /**
     * POSTs the paginated filter request as the body to nodesMetric, with no entity type or id in
     * the path. The reply is decoded as a paginated result of metrics wrappers.
     */
    public PaginatedResult<NetVizApmEntityMetricsWrapper> getNodeList(PaginatedRequest<RequestFilter<AllNodesRequestParam,AllNodesNetworkStatsFields>,AllNodesNetworkStatsFields> paginatedRequest){
        Object nodeMetricsList = readPostUrl("nodesMetric", paginatedRequest, new TypeReference<PaginatedResult<NetVizApmEntityMetricsWrapper>>() {});
        return (PaginatedResult<NetVizApmEntityMetricsWrapper>) nodeMetricsList;
    }

    /**
     * Works like getNodeList, except the request carries an explicit list of ids in place of a
     * filter and goes to nodesMetric/ids.
     */
    public PaginatedResult<NetVizApmEntityMetricsWrapper> getNodeListForIds(PaginatedRequest<List<Long>,AllNodesNetworkStatsFields> paginatedRequest){
        Object nodeMetricsList = readPostUrl("nodesMetric/ids", paginatedRequest, new TypeReference<PaginatedResult<NetVizApmEntityMetricsWrapper>>() {});
        return (PaginatedResult<NetVizApmEntityMetricsWrapper>) nodeMetricsList;
    }

    /**
     * The id parameter is named appId here, and the query key is the hyphenated time-range rather
     * than the timeRange key the other methods use. For type T, id 7 and range R, the suffix is
     * "T/7/nodes?time-range=R".
     */
    public List<NetVizDashboardNode> getNodesForTier(String apmEntityType, Long appId, String timeRangeString) {
        final Object nodes = readGetUrl(apmEntityType+"/"+appId+"/" + "nodes" + "?time-range=" + timeRangeString, new TypeReference<List<NetVizDashboardNode>>() {});
        return (List<NetVizDashboardNode>) nodes;
    }
}
