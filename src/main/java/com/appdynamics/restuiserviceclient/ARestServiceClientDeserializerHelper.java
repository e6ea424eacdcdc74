/*
 * Groups abstract Jackson mix-in classes whose annotations Jackson applies to DTO types once each
 * mix-in is registered against its target; being abstract, none of them is ever instantiated. Most
 * mix-ins put @JsonIgnore on fields and accessors so the matching target properties are skipped
 * when reading and writing JSON. The others declare constructors whose @JsonProperty parameters
 * tell Jackson which JSON keys fill the target's constructor arguments. Jackson pairs mix-in
 * members with target members by name and signature, so each declaration here must keep the
 * target's exact names and types.
 */
package com.appdynamics.restuiserviceclient;

import com.appdynamics.ui.common.api.NameNumberPair;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardEdge;
import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardNode;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.BackendPerformanceRequestStats;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.TypedNameValuePair;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentDetailDTO;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallElement;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.util.collections.ILinkedList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper class that takes some fields out of the dtos to be compatible with Jackson
 */
@SuppressWarnings("UnusedDeclaration")
public abstract class ARestServiceClientDeserializerHelper {

    /**
     * Hides callElementQueue. The abstract getter and setter mirror the target's accessors, so the
     * ignore reaches every access path and not only the field.
     */
    public static abstract class CallGraphMixIn {

        @JsonIgnore
        private transient ILinkedList<CallElement> callElementQueue;

        @JsonIgnore
        abstract void setCallElementQueue(ILinkedList<CallElement> callElementQueue);

        @JsonIgnore
        abstract ILinkedList<CallElement> getCallElementQueue();

    }

    /**
     * Both properties and affectedEntities are declared as a field, a getter and a setter, so each
     * way Jackson could reach them on the target is ignored.
     */
    public static abstract class EventStreamUiItemMixIn {

        @JsonIgnore
        private TypedNameValuePair[] properties;

        @JsonIgnore
        private EntityDefinition[] affectedEntities;

        @JsonIgnore
        abstract void setProperties(TypedNameValuePair[] properties);

        @JsonIgnore
        abstract TypedNameValuePair[] getProperties();

        @JsonIgnore
        abstract void setAffectedEntities(EntityDefinition[] properties);

        @JsonIgnore
        abstract EntityDefinition[] getAffectedEntities();

    }

    /**
     * Ignores entityMap. The declared HashMap type must match the target's accessor types for the
     * method annotations to attach.
     */
    public static abstract class EntityBasedListViewDataMixIn {

        @JsonIgnore
        private HashMap<String, APersistentObject> entityMap;

        @JsonIgnore
        abstract void setEntityMap(HashMap<String, APersistentObject> entityMap);

        @JsonIgnore
        abstract HashMap<String, APersistentObject> getEntityMap();

    }



    public static abstract class ComponentThreadStatsMixIn {

        @JsonIgnore
        abstract void setStats(PerformanceStats stats);

    }



    public abstract static class AnalyticsAgentDetailDTOMixIn extends AnalyticsAgentDetailDTO {
        /**
         * Marks the target's constructor that takes a Map as the creator, filling it from the JSON
         * key agentTags.
         */
        @JsonCreator
        AnalyticsAgentDetailDTOMixIn(@JsonProperty("agentTags") Map<String,String> agentTags) {
        }
    }

    public abstract static class RequestSegmentDataListItemMixIn {

        /**
         * Constructor mix-ins attach to the target constructor with the same parameter types, so
         * this binds the key requestSegmentData to the target's one-argument constructor.
         */
        RequestSegmentDataListItemMixIn(@JsonProperty("requestSegmentData") RequestSegmentData requestSegmentData) {
        }
    }

    /**
     * Keeps the graph's nodes and edges lists out of JSON in both directions.
     */
    public abstract static class MainDashboardGraphMixIn {

        @JsonIgnore
        private ArrayList<MainDashboardNode> nodes;

        @JsonIgnore
        private ArrayList<MainDashboardEdge> edges;


        @JsonIgnore
        abstract void setNodes(ArrayList<MainDashboardNode> nodes);

        @JsonIgnore
        abstract ArrayList<MainDashboardNode> getNodes();

        @JsonIgnore
        abstract void setEdges(ArrayList<MainDashboardEdge> edges);

        @JsonIgnore
        abstract ArrayList<MainDashboardEdge> getEdges();

    }

    public abstract static class QueryWaitStateDataMixIn {

        @JsonIgnore
        private NameNumberPair[] waitStateDatas;

        @JsonIgnore
        abstract void setWaitStateDatas(NameNumberPair[] waitStateDatas);

        @JsonIgnore
        abstract NameNumberPair[] getWaitStateDatas();

    }

    /**
     * Ignores the name waitStateCount, not waitStateDatas as in QueryWaitStateDataMixIn. The
     * property is found on the target by this name, and the setter's parameter name plays no part.
     */
    public abstract static class QueryDetailMixIn {

        @JsonIgnore
        private NameNumberPair[] waitStateCount;

        @JsonIgnore
        abstract void setWaitStateCount(NameNumberPair[] waitStateDatas);

        @JsonIgnore
        abstract NameNumberPair[] getWaitStateCount();
    }

    public abstract static class BackendListEntryMixIn {
        /**
         * Binds the keys id, name, requestStats and callInfo, in that order, to the target
         * constructor with the matching long, String, request-stats and call-info parameter types.
         */
        BackendListEntryMixIn(@JsonProperty("id") long id,
                              @JsonProperty("name") String name,
                              @JsonProperty("requestStats")BackendPerformanceRequestStats requestStats,
                              @JsonProperty("callInfo") UnresolvedBackendCallInfo callInfo) {

        }
    }
}
