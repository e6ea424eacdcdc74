/*
 * Holds Jackson mix-in types whose abstract members copy method signatures of controller DTOs.
 * Registering a mix-in on a target class lends its annotations to the matching members.
 * @JsonIgnore hides accessors from both writing and reading. @JsonProperty picks one overload
 * where a DTO offers an array form and a Collection form of the same setter.
 * ControllerEJBInvocationHandler.getMapper registers these on the ObjectMapper it uses to send
 * call arguments and read results.
 */
package com.appdynamics.controllercommander.proxy;

import appdynamics.pb.Config;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fenvetra.ee.controller.api.dto.AMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallElement;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ContentionInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ResolvedCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ResourceDelay;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentNodeStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTExitCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTExitPointStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTThreadTaskCallGraphStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.util.collections.ILinkedList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public abstract class AJsonDeserializerHelper {

    /**
     * Hides the call element queue getter and setter, so that queue is neither written to nor read
     * from JSON.
     */
    public static abstract class CallGraphDeserializationMixin {

        @JsonIgnore
        abstract void setCallElementQueue(ILinkedList<CallElement> q);

        @JsonIgnore
        abstract ILinkedList<CallElement> getCallElementQueue();
    }

    /**
     * Same two ignored accessors as the CallGraph mix-ins, registered on ProcessCallGraph.
     */
    abstract static class ProcessCallGraphDeserializationMixin {

        @JsonIgnore
        abstract void setCallElementQueue(ILinkedList<CallElement> q);

        @JsonIgnore
        abstract ILinkedList<CallElement> getCallElementQueue();
    }

    /**
     * Identical members to CallGraphDeserializationMixin, so registering either on CallGraph hides
     * the same accessors.
     */
    public static abstract class CallGraphSerializiationMixin {

        @JsonIgnore
        abstract void setCallElementQueue(ILinkedList<CallElement> q);

        @JsonIgnore
        abstract ILinkedList<CallElement> getCallElementQueue();
    }

    /**
     * An interface serves as a mix-in too, because Jackson matches mix-in methods to the target by
     * name and parameter types.
     */
    public interface ProcessCallGraphSerializationMixin {

        @JsonIgnore
        void setCallElementQueue(ILinkedList<CallElement> q);

        @JsonIgnore
        ILinkedList<CallElement> getCallElementQueue();
    }

    /**
     * Keeps the parent link, the resolved call, the debug child list, the last child, the lock
     * list and array, and the resource delays out of JSON in both directions.
     */
    public static abstract class CallElementMixin {

        @JsonIgnore
        abstract CallElement getParent();

        @JsonIgnore
        abstract void setParent(CallElement parent);

        @JsonIgnore
        abstract void setResolvedCall(ResolvedCall resolvedCall);

        @JsonIgnore
        abstract ResolvedCall getResolvedCall();

        @JsonIgnore
        abstract List<CallElement> getChildrenListForDebug();

        @JsonIgnore
        abstract CallElement getLastChild();

        @JsonIgnore
        abstract List<ContentionInfo> getLockList();

        @JsonIgnore
        abstract ContentionInfo[] getLockArray();

        @JsonIgnore
        abstract void setLockArray(ContentionInfo[] lockArray);

        @JsonIgnore
        abstract ResourceDelay[] getResourceDelays();

        @JsonIgnore
        abstract void setResourceDelays(ResourceDelay[] resourceDelays);
    }

    /**
     * Ignoring both setStartTime overloads (long and Date) leaves no setter for startTime, so
     * Jackson never has to choose between them.
     */
    public static abstract class MetricDataTimeSliceMixin {

        @JsonIgnore
        abstract void setStartTime(long startTime);

        @JsonIgnore
        abstract void setStartTime(Date startTime);
    }

    /**
     * The two arrays bind through the annotated fields, while the Collection-typed setters are
     * ignored. The handler also registers this mix-in on BTComponentStats and
     * BTComponentCallGraphStats, where only members that match those classes apply.
     */
    public static abstract class BusinessTransactionObjectPerformanceDetailsMixin {

        /**
         * Binds JSON property componentStats directly to the field as a BTComponentStats array.
         */
        @JsonProperty(value = "componentStats")
        BTComponentStats[] componentStats;

        @JsonProperty(value = "exitPointStats")
        BTExitPointStats[] exitPointStats;

        @JsonIgnore
        public abstract void setComponentStats(Collection<BTComponentStats> componentStats);

        @JsonIgnore
        public abstract void setIdentifier(TransactionFlowItemIdentifier identifier);

        @JsonIgnore
        public abstract void setExitPointStats(Collection<BTExitPointStats> stats);

        @JsonIgnore
        public abstract void setExitCallStats(Collection<? extends BTExitCallGraphStats> stats);

        @JsonIgnore
        public abstract void setThreadTaskStats(Collection<? extends BTThreadTaskCallGraphStats> stats);
    }

    public static abstract class ApplicationComponentStatsMixin {

        /**
         * A varargs parameter compiles to an array, so a JSON array binds to
         * ApplicationComponentNodeStats[] through this overload and not the Collection one.
         */
        @JsonProperty
        public abstract void setNodesStats(ApplicationComponentNodeStats... nodeStats);
        @JsonIgnore
        public abstract void setNodesStats(Collection<ApplicationComponentNodeStats> nodeStats);
    }

    public static abstract class ContainerMetricTreeItemMixin {

        /**
         * Children bind through the varargs array setter below. The read-only Collection view is
         * kept out of output, so children are not written a second time under another name.
         */
        @JsonIgnore
        public abstract void setChildren(Collection<AMetricTreeItem> children);

        @JsonProperty
        public abstract void setChildren(AMetricTreeItem... children);

        @JsonIgnore
        public abstract Collection<AMetricTreeItem> getChildrenListReadOnly();
    }

    public static abstract class TransactionMatchPointConfigMixin {

        /**
         * Stops the ArrayList-returning getter from adding an extra property to the written JSON.
         */
        @JsonIgnore
        abstract ArrayList<CustomMatchPointDefinition> getCustomMatchPointDefinitionsAsArrayList();
    }

    public static abstract class TransactionMatchPointConfigurationsMixin {

        /**
         * The timestamp is neither written nor read, so it keeps whatever value the target object
         * sets itself.
         */
        @JsonIgnore
        abstract long getTimestamp();

        @JsonIgnore
        abstract void setTimestamp(long ts);
    }

    public static abstract class TxConfigHolderMixin {

        /**
         * Rules bind as a Config.Rule array through this overload. The List overload below is
         * ignored, so the two setters do not compete for the same property.
         */
        @JsonProperty
        public abstract void setTxConfigIn4Dot3Format(Config.Rule... rules);

        @JsonIgnore
        abstract void setTxConfigIn4Dot3Format(List<Config.Rule> detectedEntryPoints);
    }
}
