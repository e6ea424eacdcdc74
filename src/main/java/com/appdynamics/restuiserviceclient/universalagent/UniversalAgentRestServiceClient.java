/*
 * Wraps the universalagent/v1 REST service for agents, their groups, the rule books assigned to
 * groups, events and configurations, all under the user/ path prefix. Each method turns its
 * arguments into a relative path, sometimes with a query string, and calls one of the inherited
 * GET, PUT or DELETE helpers. For a response it passes a fresh instance such as a DTO, HashMap,
 * ArrayList or LinkedHashMap and casts the result to that type. Group membership is changed either
 * one request per group or with one request carrying a list of groups.
 */
package com.appdynamics.restuiserviceclient.universalagent;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ua.controller.rest.agents.UaAgentFullDto;
import com.appdynamics.ua.controller.rest.books.UaBookDto;
import com.appdynamics.ua.controller.rest.configurations.UaConfigurationDto;
import com.appdynamics.ua.controller.rest.events.UaEventDto;
import com.appdynamics.ua.controller.rest.groups.UaGroupDetailsDto;
import com.appdynamics.ua.controller.rest.groups.UaGroupDto;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.EventDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UniversalAgentRestServiceClient extends AControllerRestServiceClient {

    public UniversalAgentRestServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "universalagent/v1";
    }

    public UaAgentFullDto getAgentByName(String agentName) {
        // The name is appended to the path as given, so agent ua-1 is read from
        // user/agents/byName/ua-1.
        UaAgentFullDto ua = (UaAgentFullDto) readGetUrl("user/agents/byName/" + agentName, new UaAgentFullDto());
        return ua;
    }

    public Map<String, LinkedHashMap> getAgentSummary() {
        // The raw Map cast lets the decoded object be returned as a map of String to
        // LinkedHashMap; generic element types are not checked at runtime.
        Map<String, LinkedHashMap> ua = (Map) readGetUrl("user/agents/summary/", new HashMap());
        return ua;
    }

    public Map<String, LinkedHashMap> getAllAgents() {
        Map<String, LinkedHashMap> ua = (Map) readGetUrl("user/agents/", new HashMap());
        return ua;
    }

    public Map<String, LinkedHashMap> getAllAgentsFromGroup(String groupName) {
        // Only one group name goes in the groups query parameter.
        Map<String, LinkedHashMap> ua = (Map) readGetUrl("user/agents?groups=" + groupName, new HashMap());
        return ua;
    }

    public UaAgentFullDto addAgentToGroups(String agentName, String... groupNames) {
        // Starts null, so an empty groupNames array returns null without sending any request.
        UaAgentFullDto ua = null;
        for (String groupName : groupNames) {
            // Sends one PUT per group and overwrites ua each time, so the result is the agent as
            // returned after the last group was added.
            ua = (UaAgentFullDto) readPutUrl("user/agents/membership/" + agentName + "/groups/" + groupName, null, new UaAgentFullDto());
        }
        return ua;
    }

    public UaGroupDto createGroup(String groupName) {
        UaGroupDto groupDto = new UaGroupDto(groupName,Optional.of("comments"));
        // The body is a JSON object string whose name field repeats the group name used in the
        // path.
        UaGroupDto groupOutput = (UaGroupDto) readPutUrl("user/groups/byName/" + groupName, "{\"name\":\"" + groupName + "\"}    ", new UaGroupDto());
        return groupOutput;

    }

    public List<UaGroupDto> getGroupsForAgents(String... agentNames) {
        // Agents a and b produce agents=a,b, with a comma after every name. An empty array sends
        // agents= with no value.
        StringBuilder agents = new StringBuilder();
        for (String agent : agentNames) {
            agents.append(agent);
            agents.append(",");
        }
        List<UaGroupDto> uaGroupDtos = (List<UaGroupDto>) readGetUrl("user/groups?agents=" + agents, new ArrayList());
        return uaGroupDtos;
    }

    public List<UaGroupDto> getGroupsForRuleBook(String... ruleBookNames) {
        // Joined as in getGroupsForAgents, with each rule book name followed by a comma.
        StringBuilder ruleBooks = new StringBuilder();
        for (String ruleBook : ruleBookNames) {
            ruleBooks.append(ruleBook);
            ruleBooks.append(",");
        }
        List<UaGroupDto> uaGroupDtos = (List<UaGroupDto>) readGetUrl("user/groups?rulebooks=" + ruleBooks, new ArrayList());
        return uaGroupDtos;
    }

    public List<UaGroupDto> getGroupsForAgentAndRuleBook(String agentName, String ruleBookName) {
        // Filters on a single agent and a single rule book, sent as two query parameters.
        List<UaGroupDto> uaGroupDtos = (List<UaGroupDto>) readGetUrl("user/groups?agents=" + agentName + "&rulebooks=" + ruleBookName, new ArrayList());
        return uaGroupDtos;
    }

    public UaGroupDto getGroupByName(String groupName) {
        UaGroupDto uaGroupDto = (UaGroupDto) readGetUrl("user/groups/byName/" + groupName, new UaGroupDto());
        return uaGroupDto;
    }

    public UaAgentFullDto moveAgentToGroup(String agentName, String... groupNames) {
        // Builds one details object per group name, and all are sent together as the PUT body in a
        // single request, unlike addAgentToGroups.
        List<UaGroupDetailsDto> groupList = new ArrayList();
        for (String groupName : groupNames) {
            UaGroupDetailsDto groupDetailsDto = new UaGroupDetailsDto(groupName);
            groupList.add(groupDetailsDto);
        }
        UaAgentFullDto ua = (UaAgentFullDto) readPutUrl("user/agents/groupsMembership/" + agentName, groupList, new UaAgentFullDto());
        return ua;
    }

    public void deleteAgentFromGroups(String agentName, String... groupNames) {
        for (String groupName : groupNames) {
            // Sends one DELETE per group, so an empty groupNames array makes no request.
            readDeleteUrl("user/agents/membership/" + agentName + "/groups/" + groupName, null, null);
        }
    }

    public void deleteGroupByName(String groupName) {
        readDeleteUrl("user/groups/byName/" + groupName, null, null);
    }

    public void deleteAgentByName(String agentName) {
        readDeleteUrl("user/agents/byName/" + agentName, null, null);
    }

    @Override
    public String getBaseUrl() {
        return "";
    }

    public UaBookDto registerRuleBook(String bookName, UaBookDto bookDto) {
        // Both overloads PUT to the same byName path: this one sends the DTO as the body, and the
        // next sends the rule book text as given.
        UaBookDto book = (UaBookDto) readPutUrl("user/rulebooks/byName/" + bookName, bookDto, new UaBookDto());
        return book;
    }

    public UaBookDto registerRuleBook(String bookName, String rulebook) {
        UaBookDto book = (UaBookDto) readPutUrl("user/rulebooks/byName/" + bookName, rulebook, new UaBookDto());
        return book;
    }

    public List<LinkedHashMap> getRuleBooks() {
        // Typed as a list of LinkedHashMap entries rather than rule book DTOs.
        List<LinkedHashMap> ruleBooks = (List<LinkedHashMap>) readGetUrl("user/rulebooks/", new ArrayList());
        return ruleBooks;
    }

    public LinkedHashMap getRuleBookByName(String ruleBookName) {
        LinkedHashMap ruleBook = (LinkedHashMap) readGetUrl("user/rulebooks/byName/" + ruleBookName, new LinkedHashMap());
        return ruleBook;
    }

    public LinkedHashMap addRuleBookToGroup(String groupName, String ruleBookName) {
        // The group goes in the path and the rule book in a JSON body string, so group ops and
        // book b send {"ruleBookName":"b"} to user/rulebooks/current/ops.
        LinkedHashMap ruleBook = (LinkedHashMap) readPutUrl("user/rulebooks/current/" + groupName, "{\"ruleBookName\":\"" + ruleBookName + "\"}", new LinkedHashMap());
        return ruleBook;
    }

    public LinkedHashMap getCurrentRuleBookForGroup(String groupName) {
        LinkedHashMap ruleBook = (LinkedHashMap) readGetUrl("user/rulebooks/current/" + groupName, new LinkedHashMap());
        return ruleBook;
    }

    public void deleteCurrentRuleBookForGroup(String groupName) {
        // Targets the group's current-book path, whereas deleteRuleBook targets the book's byName
        // path.
        readDeleteUrl("user/rulebooks/current/" + groupName, null, null);

    }

    public void deleteRuleBook(String ruleBookName) {
        readDeleteUrl("user/rulebooks/byName/" + ruleBookName, null, null);

    }

    public List<UaEventDto> getAllEvents() {
        // Requests events without any filter.
        List<UaEventDto> uaEvents = (List<UaEventDto>) readGetUrl("user/events", new ArrayList());
        return uaEvents;
    }

    public List<UaEventDto> getEventsForAgents(String... agentIds) {
        // Each agent id is followed by a comma, so ids 1 and 2 give agentIds=1,2, in the query.
        StringBuilder agents = new StringBuilder();
        for (String agent : agentIds) {
            agents.append(agent);
            agents.append(",");
        }
        List<UaEventDto> uaEvents = (List<UaEventDto>) readGetUrl("user/events?agentIds=" + agents, new ArrayList());
        return uaEvents;
    }

    public List<UaEventDto> getEventsForTypes(String... eventTypes) {
        StringBuilder types = new StringBuilder();
        for (String type : eventTypes) {
            types.append(type);
            types.append(",");
        }
        List<UaEventDto> uaEvents = (List<UaEventDto>) readGetUrl("user/events?eventTypes=" + types, new ArrayList());
        return uaEvents;
    }

    public List<UaEventDto> getEventsForSubTypes(String... subTypes) {
        StringBuilder types = new StringBuilder();
        for (String subType : subTypes) {
            types.append(subType);
            types.append(",");
        }
        List<UaEventDto> uaEvents = (List<UaEventDto>) readGetUrl("user/events?subTypes=" + types, new ArrayList());
        return uaEvents;
    }

    public List<UaEventDto> getEventsForAgentOfTypes(String agentId,String... eventTypes) {
        StringBuilder types = new StringBuilder();
        for (String type : eventTypes) {
            types.append(type);
            types.append(",");
        }
        // The agent id is sent as a single value, and only the event types are comma-joined.
        List<UaEventDto> uaEvents = (List<UaEventDto>) readGetUrl("user/events?agentIds=" + agentId +"&eventTypes=" + types, new ArrayList());
        return uaEvents;
    }

    public List<UaEventDto> getEventsForAgentOfSubTypeAndTypes(String agentId,String subType,String... eventTypes) {
        StringBuilder types = new StringBuilder();
        for (String type : eventTypes) {
            types.append(type);
            types.append(",");
        }
        // Filters on one agent, one subtype and a comma-joined list of event types.
        List<UaEventDto> uaEvents = (List<UaEventDto>) readGetUrl("user/events?agentIds=" + agentId +"&subTypes=" + subType + "&eventTypes=" + types, new ArrayList());
        return uaEvents;
    }

    public List<EventDetails> getEventDetails() {
        List<EventDetails> eventDetails = (List<EventDetails>) readGetUrl("user/events/details", new ArrayList());
        return eventDetails;
    }

    public EventDetails getEventDetailsById(long eventId) {
        // The long id is appended as decimal text, so event 9 is read from user/events/details/9.
        EventDetails eventDetails = (EventDetails) readGetUrl("user/events/details/" + eventId, new EventDetails());
        return eventDetails;
    }

    public UaConfigurationDto createConfiguration(String name, UaConfigurationDto configuration) {
        // createConfiguration and getConfigurationByName share the path user/configurations/ plus
        // the name; this call PUTs the DTO there.
        UaConfigurationDto configurationOutput = (UaConfigurationDto) readPutUrl("user/configurations/" + name, configuration, new UaConfigurationDto());
        return configurationOutput;

    }

    public UaConfigurationDto getConfigurationByName(String name) {
        UaConfigurationDto configuration = (UaConfigurationDto) readGetUrl("user/configurations/" + name, new UaConfigurationDto());
        return configuration;
    }

    public List<LinkedHashMap> getConfigurations() {
        List<LinkedHashMap> configurationsList = (List<LinkedHashMap>) readGetUrl("user/configurations/", new ArrayList());
        return configurationsList;
    }

    /**
     * DELETE on the same per-name path, with neither a body nor a response type.
     */
    public void deletetConfiguration(String name) {   readDeleteUrl("user/configurations/" + name, null, null);
    }
}
