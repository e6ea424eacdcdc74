/*
 * Calls the controller's business-outcome analytics endpoints. It checks the feature flag, lists
 * and reads definitions and their summaries, saves drafts, enables, disables, updates or deletes
 * definitions, and fetches an event flow graph. Paths are assembled from shared constant segments,
 * so definitions/saveAsDraft and definitions/{id}/saveAsDraft differ only by the id. Creating
 * calls use POST and return a String, while changes to an existing id use PUT with no result read
 * back.
 */
package com.appdynamics.restuiserviceclient.analytics;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome.BizOutcomeDefinition;
import com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome.BizOutcomeDefinitionSummary;
import com.appdynamics.ui.controllerWeb.dto.analytics.bizoutcome.BizOutcomeGraph;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AnalyticsBizOutcomeUiServiceClient extends
AControllerRestServiceClient
{

    public AnalyticsBizOutcomeUiServiceClient(final ControllerInfo aControllerInfo)
    {
        super(aControllerInfo);
    }

    /**
     * These path segments are shared by many methods, so changing one changes every endpoint built
     * from it.
     */
    private final String DEFINITIONS_PATH = "definitions";
    private final String SUMMARY_PATH = "summary";
    private final String PATH_SEPARATOR = "/";

    private final String SAVE_AS_DRAFT="saveAsDraft";
    private final String SAVE_AS_VALID_DRAFT="saveAsValidDraft";

    @Override
    public String getServiceUrl()
    {
        return "analytics/biz_outcome";
    }

    public Boolean isEnabled(){
        return (Boolean) readGetUrl("enabled", true, new Boolean(false));
    }
    
    /**
     * Both bounds are optional: start 100 and end 200 give
     * definitions/summary?startTime=100&endTime=200. A start alone leaves a trailing ampersand,
     * and neither bound leaves a bare trailing question mark.
     */
    public List<BizOutcomeDefinitionSummary> fetchBOSummaries(final Long startTime, final Long endTime) {
        StringBuilder pathBuilder = new StringBuilder(DEFINITIONS_PATH)
                    .append(PATH_SEPARATOR).append(SUMMARY_PATH).append("?");
        if(!Objects.isNull(startTime)){
            pathBuilder.append("startTime=").append(startTime).append("&");
        }
        if(!Objects.isNull(endTime)){
            pathBuilder.append("endTime=").append(endTime);
        }
        // The TypeReference keeps the BizOutcomeDefinitionSummary element type of the list, which
        // a plain ArrayList template would not carry.
        return (List<BizOutcomeDefinitionSummary>)
                readGetUrl(pathBuilder.toString(), true, new TypeReference<List<BizOutcomeDefinitionSummary>>(){});
    }

    public BizOutcomeDefinitionSummary fetchSummaryById(final String id){
        return (BizOutcomeDefinitionSummary)
                readGetUrl(DEFINITIONS_PATH +PATH_SEPARATOR+SUMMARY_PATH+PATH_SEPARATOR+id, true, new BizOutcomeDefinitionSummary());
    }

    public String registerDefinition(final BizOutcomeDefinition definition){
        return (String) readPostUrl(DEFINITIONS_PATH, definition, new String());
    }

    public List<String> getBizOutcomeEventTypes() {
        return (List<String>) readGetUrl("getBizOutcomeEventTypes", true, new ArrayList<String>());
    }

    public BizOutcomeDefinition getDefinition(final String id){
        return (BizOutcomeDefinition)
                readGetUrl(DEFINITIONS_PATH+PATH_SEPARATOR+id, true, new BizOutcomeDefinition());
    }

    /**
     * saveAsDraft and saveAsValidDraft POST a new definition to fixed paths and return a String.
     * updateAsDraft and updateAsValidDraft PUT to the same suffixes after an id, for an existing
     * definition.
     */
    public String saveAsDraft(final BizOutcomeDefinition outcomeDefinition) {
        return (String) readPostUrl(DEFINITIONS_PATH+PATH_SEPARATOR+SAVE_AS_DRAFT, outcomeDefinition, new String());
    }

    public String saveAsValidDraft(final BizOutcomeDefinition outcomeDefinition) {
        return (String) readPostUrl(DEFINITIONS_PATH+PATH_SEPARATOR+SAVE_AS_VALID_DRAFT, outcomeDefinition, new String());
    }

    public void updateAsDraft(final String id, final BizOutcomeDefinition outcomeDefinition) {
        readPutUrl(DEFINITIONS_PATH+PATH_SEPARATOR+id+PATH_SEPARATOR+SAVE_AS_DRAFT, outcomeDefinition, null);
    }

    public void updateAsValidDraft(final String id, final BizOutcomeDefinition outcomeDefinition) {
        readPutUrl(DEFINITIONS_PATH+PATH_SEPARATOR+id+PATH_SEPARATOR+SAVE_AS_VALID_DRAFT, outcomeDefinition, null);
    }

    /**
     * Enable and userDisable are PUTs with no body, where only the path names the action, e.g.
     * definitions/abc/actions/enable.
     */
    public void enableDefinition(final String id) {
        readPutUrl(DEFINITIONS_PATH+PATH_SEPARATOR+id+PATH_SEPARATOR+"actions/enable", null, null);
    }

    public void userDisableDefinition(final String id) {
        readPutUrl(DEFINITIONS_PATH+PATH_SEPARATOR+id+PATH_SEPARATOR+"actions/userDisable", null, null);
    }

    public void updateDefinition(final String id, final BizOutcomeDefinition definition){
        readPutUrl(DEFINITIONS_PATH+PATH_SEPARATOR+id, definition, null);
    }

    public void unregisterDefinition(final String id, final String renewedBizOutcomeName){
        // The name goes into the query string of the delete path, so id abc and name N give
        // definitions/abc?name=N.
        readDeleteUrl(DEFINITIONS_PATH+PATH_SEPARATOR+id+"?name="+renewedBizOutcomeName, null, null);
    }

    public BizOutcomeGraph getEventGraph(final String definitionId, final String keyFieldValue){
        // Both values go into the query string of definitions/event/flowmap, e.g.
        // definitionId=d1&keyFieldValue=k.
        return (BizOutcomeGraph) readGetUrl(DEFINITIONS_PATH+
                "/event/flowmap?definitionId="+definitionId+"&keyFieldValue="+keyFieldValue, true, new BizOutcomeGraph());
    }
}
